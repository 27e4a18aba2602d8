/*
 * Stand-in for android.support.v7.graphics.Palette (palette-v7), which no registry here serves.
 * Written from MainMusicPlayer's calls only: Palette.from(Bitmap).generate(listener),
 * PaletteAsyncListener.onGenerated(Palette) and getVibrantColor(int).
 * The vibrant colour is taken from the bitmap's pixels: sampled pixels are grouped into colour
 * buckets and the bucket closest to palette-v7's "vibrant" target (saturated, mid lightness,
 * well represented) wins. The listener is called synchronously, on the caller's thread.
 */
package android.support.v7.graphics;

import android.graphics.Bitmap;
import android.graphics.Color;

public final class Palette {

	public interface PaletteAsyncListener {
		void onGenerated(Palette palette);
	}

	public static Builder from(Bitmap bitmap) {
		return new Builder(bitmap);
	}

	public static final class Builder {

		private static final int MAX_SAMPLES_PER_SIDE = 100;

		// palette-v7's Target.VIBRANT
		private static final float MIN_SATURATION = 0.35f;
		private static final float MIN_LIGHTNESS = 0.3f;
		private static final float TARGET_LIGHTNESS = 0.5f;
		private static final float MAX_LIGHTNESS = 0.7f;

		private final Bitmap bitmap;

		private Builder(Bitmap bitmap) {
			this.bitmap = bitmap;
		}

		/**
		 * palette-v7 generates in the background and returns an AsyncTask; this returns once the
		 * listener has run.
		 */
		public void generate(PaletteAsyncListener listener) {
			listener.onGenerated(new Palette(findVibrantColor()));
		}

		private Integer findVibrantColor() {
			int width = bitmap.getWidth();
			int height = bitmap.getHeight();
			// palette-v7 scales the bitmap down; this reads every step-th pixel, e.g. step 10 for
			// 1000 pixels wide.
			int step = Math.max(1, Math.max(width, height) / MAX_SAMPLES_PER_SIDE);

			// 4 bits per channel
			int[] population = new int[4096];
			long[] sumRed = new long[4096];
			long[] sumGreen = new long[4096];
			long[] sumBlue = new long[4096];
			for (int y = 0; y < height; y += step) {
				for (int x = 0; x < width; x += step) {
					int pixel = bitmap.getPixel(x, y);
					int red = Color.red(pixel);
					int green = Color.green(pixel);
					int blue = Color.blue(pixel);
					int bucket = (red >> 4) << 8 | (green >> 4) << 4 | (blue >> 4);
					population[bucket]++;
					sumRed[bucket] += red;
					sumGreen[bucket] += green;
					sumBlue[bucket] += blue;
				}
			}

			int maxPopulation = 0;
			for (int count : population) {
				maxPopulation = Math.max(maxPopulation, count);
			}

			Integer best = null;
			float bestScore = -1;
			float[] hsl = new float[3];
			for (int bucket = 0; bucket < population.length; bucket++) {
				int count = population[bucket];
				if (count == 0) {
					continue;
				}
				int color = Color.rgb((int) (sumRed[bucket] / count), (int) (sumGreen[bucket] / count),
						(int) (sumBlue[bucket] / count));
				rgbToHsl(color, hsl);
				if (hsl[1] < MIN_SATURATION || hsl[2] < MIN_LIGHTNESS || hsl[2] > MAX_LIGHTNESS) {
					continue;
				}
				// palette-v7's weights: saturation 0.24, lightness 0.52, population 0.24
				float score = (1f - Math.abs(hsl[1] - 1f)) * 0.24f
						+ (1f - Math.abs(hsl[2] - TARGET_LIGHTNESS)) * 0.52f
						+ ((float) count / maxPopulation) * 0.24f;
				if (score > bestScore) {
					bestScore = score;
					best = color;
				}
			}
			return best;
		}

		// saturation into hsl[1], lightness into hsl[2] (as ColorUtils.RGBToHSL; hue is not needed)
		private static void rgbToHsl(int color, float[] hsl) {
			float red = Color.red(color) / 255f;
			float green = Color.green(color) / 255f;
			float blue = Color.blue(color) / 255f;
			float max = Math.max(red, Math.max(green, blue));
			float min = Math.min(red, Math.min(green, blue));
			float lightness = (max + min) / 2f;
			float delta = max - min;
			hsl[1] = delta == 0f ? 0f : delta / (1f - Math.abs(2f * lightness - 1f));
			hsl[2] = lightness;
		}
	}

	private final Integer vibrantColor;

	private Palette(Integer vibrantColor) {
		this.vibrantColor = vibrantColor;
	}

	public int getVibrantColor(int defaultColor) {
		return vibrantColor != null ? vibrantColor : defaultColor;
	}

}
