package com.valradex.media.filemanager;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FileLeft extends Fragment implements View.OnClickListener {

	private View view;

	public TextView textleft;
	
	public String howmanywindows = "one";
	public String modeleft = "file";
	
	public ArrayList<String> pathleft = null;
	private ArrayList<String> copiedfile;
	
	FileLeftListener mCallback;

	private boolean showtwowindows;
	private boolean showclosebutton;
	private boolean showviewandsortbutton;
	
	private boolean userecyclebin;
	
	private boolean usedarktheme;
	private boolean rootaccess;

	private boolean popupwindowsvisible = false;
	
	//popupmenu
    
    private void showPopupWindow(final View v) {
    	//prevents double click on popup menu button
		if(!popupwindowsvisible){
			popupwindowsvisible = true;
	    	LayoutInflater layoutInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    	//inflate view
	    	View popupView = layoutInflater.inflate(R.layout.popupwindow, null);
	    	//create popupwindow
	    	final PopupWindow popupWindow = new PopupWindow(popupView, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
	    	
	    	LinearLayout popupwindowlayout = (LinearLayout) popupView.findViewById(R.id.popupwindowlayout);
	    	//find viewbutton
	    	final ImageButton viewbutton = (ImageButton) popupView.findViewById(R.id.viewbutton);	    	
	    	//find sortbutton
	    	final ImageButton sortbutton = (ImageButton) popupView.findViewById(R.id.sortbutton);	    	
	    	//find closebutton
	    	final ImageButton closebutton = (ImageButton) popupView.findViewById(R.id.closebutton);	    	
	    	//find listview
	    	ListView listview = (ListView) popupView.findViewById(R.id.listview);
	    	listview.setDividerHeight(0);
	    	
	    	if (usedarktheme) {
	    		popupwindowlayout.setBackgroundResource(R.drawable.menubcg_dark);
	    		//white icons
	    		viewbutton.setImageResource(R.drawable.view_white);
	    		viewbutton.setBackgroundResource(R.drawable.light_ripple_borderless);
	    		sortbutton.setImageResource(R.drawable.sort_white);
	    		sortbutton.setBackgroundResource(R.drawable.light_ripple_borderless);
	    		closebutton.setImageResource(R.drawable.close_white);
	    		closebutton.setBackgroundResource(R.drawable.light_ripple_borderless);
			}else{
				viewbutton.setBackgroundResource(R.drawable.dark_ripple_borderless);
				sortbutton.setBackgroundResource(R.drawable.dark_ripple_borderless);
				closebutton.setBackgroundResource(R.drawable.dark_ripple_borderless);
			}	    	
	    	//buttons events
	    	viewbutton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					hideCAB();
					popupWindow.dismiss();
					mCallback.viewType();
				}
			});
	    	
	    	sortbutton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					hideCAB();
					popupWindow.dismiss();
					mCallback.sortFile();
				}
			});
	    	
	    	closebutton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					hideCAB();
					popupWindow.dismiss();
					if (howmanywindows.equals("one") || showtwowindows) {
						mCallback.finish();
					}else{
						closewindow();
					}
				}
			});

	    	final List<String> optionsnames = new ArrayList<>();
	    	final List<String> optionsids = new ArrayList<>();
	    	final String[] resourcesnames = {getString(R.string.emptyrecyclebin), getString(R.string.view), getString(R.string.newfolder), getString(R.string.newfile), getString(R.string.addbookmark), getString(R.string.opennexttoright), getString(R.string.remount), getString(R.string.setashome), getString(R.string.properties), getString(R.string.closewindow), getString(R.string.closeapp)};
	    	final String[] resourcesids = {"emptyrecyclebin", "view", "newfolder", "newfile", "addbookmark", "opennextto", "remount", "setashome", "properties", "closewindow", "closeapp"};
	    	for(String name : resourcesnames){
	    		optionsnames.add(name);
	    	}
	    	for(String id : resourcesids){
	    		optionsids.add(id);
	    	}
	    	//hide close button if showclosebutton is enabled
	    	if (showclosebutton) {
				closebutton.setVisibility(View.GONE);	    		
			}
	    	//hide view, sort & close buttons if showviewandsortbutton is enabled
	    	if (showviewandsortbutton) {
	    		viewbutton.setVisibility(View.GONE);
		    	sortbutton.setVisibility(View.GONE);
				closebutton.setVisibility(View.GONE);
			}	    	


	    if (modeleft.equals("home")) {
			optionsnames.remove(getString(R.string.emptyrecyclebin));
			optionsids.remove("emptyrecyclebin");
			
			optionsnames.remove(getString(R.string.view));
			optionsids.remove("view");
			
			optionsnames.remove(getString(R.string.addbookmark));
			optionsids.remove("addbookmark");
			
			optionsnames.remove(getString(R.string.newfolder));
			optionsids.remove("newfolder");
			
			optionsnames.remove(getString(R.string.newfile));
			optionsids.remove("newfile");
			
			optionsnames.remove(getString(R.string.remount));
			optionsids.remove("remount");
			
			optionsnames.remove(getString(R.string.properties));
			optionsids.remove("properties");

		    if (showviewandsortbutton) {
		    	//hide close window
				if (showclosebutton) {
					optionsnames.remove(getString(R.string.closewindow));
					optionsids.remove("closewindow");
					//hide close app
					optionsnames.remove(getString(R.string.closeapp));
					optionsids.remove("closeapp");
				} else if (showtwowindows) {
					//hide close window
					optionsnames.remove(getString(R.string.closewindow));
					optionsids.remove("closewindow");
				} else {
					//hide close app
					optionsnames.remove(getString(R.string.closeapp));	
					optionsids.remove("closeapp");
				}
			}else {
				if (showclosebutton) {
					//hide close window
					optionsnames.remove(getString(R.string.closewindow));
					optionsids.remove("closewindow");
					//hide close app
					optionsnames.remove(getString(R.string.closeapp));
					optionsids.remove("closeapp");
				} else if (showtwowindows) {
					//hide close window
					optionsnames.remove(getString(R.string.closewindow));
					optionsids.remove("closewindow");
				} else {
					//hide close app
					optionsnames.remove(getString(R.string.closeapp));	
					optionsids.remove("closeapp");
				}
			}
			
			viewbutton.setVisibility(View.GONE);
			sortbutton.setVisibility(View.GONE);
			closebutton.setVisibility(View.GONE);
		}
	    if (modeleft.equals("search")) {
			optionsnames.remove(getString(R.string.emptyrecyclebin));
			optionsids.remove("emptyrecyclebin");
			
			optionsnames.remove(getString(R.string.addbookmark));
			optionsids.remove("addbookmark");
			
			optionsnames.remove(getString(R.string.newfolder));
			optionsids.remove("newfolder");
			
			optionsnames.remove(getString(R.string.newfile));
			optionsids.remove("newfile");
			
			optionsnames.remove(getString(R.string.remount));
			optionsids.remove("remount");
			
			optionsnames.remove(getString(R.string.setashome));
			optionsids.remove("setashome");
			
			optionsnames.remove(getString(R.string.opennexttoright));
			optionsids.remove("opennextto");
			
			optionsnames.remove(getString(R.string.properties));
			optionsids.remove("properties");

		    if (showviewandsortbutton) {
		    	//hide close window
				if (showclosebutton) {
					optionsnames.remove(getString(R.string.closewindow));
					optionsids.remove("closewindow");
					//hide close app
					optionsnames.remove(getString(R.string.closeapp));
					optionsids.remove("closeapp");
				} else if (showtwowindows) {
					//hide close window
					optionsnames.remove(getString(R.string.closewindow));
					optionsids.remove("closewindow");
				} else {
					//hide close app
					optionsnames.remove(getString(R.string.closeapp));
					optionsids.remove("closeapp");
				}
				optionsnames.remove(getString(R.string.view));
				optionsids.remove("view");
			}else {
				if (showclosebutton) {
					//hide close window
					optionsnames.remove(getString(R.string.closewindow));
					optionsids.remove("closewindow");
					//hide close app
					optionsnames.remove(getString(R.string.closeapp));
					optionsids.remove("closeapp");
				} else if (showtwowindows) {
					//hide close window
					optionsnames.remove(getString(R.string.closewindow));
					optionsids.remove("closewindow");
				} else {
					//hide close app
					optionsnames.remove(getString(R.string.closeapp));
					
					optionsids.remove("closeapp");
				}
			}
			viewbutton.setVisibility(View.GONE);
			sortbutton.setVisibility(View.GONE);
			closebutton.setVisibility(View.GONE);
		}
		
		
		if (modeleft.equals("file")) {
			//outside the recycle bin hide emptyrecyclebin, inside it hide the create, remount & setashome options
			if (!userecyclebin || !textleft.getText().toString().startsWith(Environment.getExternalStorageDirectory().getPath() + "/.daifilemanager/.trash")) {
				optionsnames.remove(getString(R.string.emptyrecyclebin));	
				optionsids.remove("emptyrecyclebin");
			}else{
				optionsnames.remove(getString(R.string.newfolder));
				optionsids.remove("newfolder");
				
				optionsnames.remove(getString(R.string.newfile));
				optionsids.remove("newfile");
				
				optionsnames.remove(getString(R.string.remount));
				optionsids.remove("remount");
				
				optionsnames.remove(getString(R.string.setashome));
				optionsids.remove("setashome");
			}
			
			//hide view option
			optionsnames.remove(getString(R.string.view));
			optionsids.remove("view");
			
			//without view & sort buttons hide close window/app
		    if (!showviewandsortbutton) {
				optionsnames.remove(getString(R.string.closewindow));
				optionsids.remove("closewindow");
				optionsnames.remove(getString(R.string.closeapp));
				optionsids.remove("closeapp");
			}else {
				if (showclosebutton) {
					//hide close window
					optionsnames.remove(getString(R.string.closewindow));
					optionsids.remove("closewindow");
					//hide close app
					optionsnames.remove(getString(R.string.closeapp));
					optionsids.remove("closeapp");
				} else if (showtwowindows) {
					//hide close window
					optionsnames.remove(getString(R.string.closewindow));
					optionsids.remove("closewindow");
				} else {
					//hide close app
					optionsnames.remove(getString(R.string.closeapp));
					
					optionsids.remove("closeapp");
				}
			}
		}
	    //if rootaccess isn't available
		if (!rootaccess) {
			optionsnames.remove(getString(R.string.remount));
			optionsids.remove("remount");
		}
		
		if (modeleft.toLowerCase().endsWith(".zip")) {
			
			optionsnames.remove(getString(R.string.emptyrecyclebin));
			optionsids.remove("emptyrecyclebin");
			
			optionsnames.remove(getString(R.string.addbookmark));
			optionsids.remove("addbookmark");
			
			optionsnames.remove(getString(R.string.newfolder));
			optionsids.remove("newfolder");
			
			optionsnames.remove(getString(R.string.newfile));
			optionsids.remove("newfile");
			
			optionsnames.remove(getString(R.string.remount));
			optionsids.remove("remount");
			
			optionsnames.remove(getString(R.string.setashome));
			optionsids.remove("setashome");
			
			//hide view option
				optionsnames.remove(getString(R.string.view));
				optionsids.remove("view");
			
			//without view & sort buttons hide close window/app
		    if (!showviewandsortbutton) {
				optionsnames.remove(getString(R.string.closewindow));
				optionsids.remove("closewindow");
				optionsnames.remove(getString(R.string.closeapp));
				
				optionsids.remove("closeapp");
			}else {
				if (showclosebutton) {
					//hide close window
					optionsnames.remove(getString(R.string.closewindow));
					optionsids.remove("closewindow");
					//hide close app
					optionsnames.remove(getString(R.string.closeapp));
					
					optionsids.remove("closeapp");
				} else if (showtwowindows) {
					//hide close window
					optionsnames.remove(getString(R.string.closewindow));
					optionsids.remove("closewindow");
				} else {
					//hide close app
					optionsnames.remove(getString(R.string.closeapp));
					optionsids.remove("closeapp");
				}
			}
		}
		
		
			listview.setAdapter(new PopUpWindowAdapter(getActivity(), R.layout.popupwindowllistrow, R.id.label, optionsnames));			
			listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					File file = new File(textleft.getText().toString());
					String option = optionsids.get(position);
					if (option.equals("newfolder")) {
						if (FileLP.canWrite(getContext(), MainFileActivity.TREE_URI, file.getPath())) {
							hideCAB();
							mCallback.newfolder(textleft.getText().toString());
						}else if (Build.VERSION.SDK_INT >= 21 && MainFileActivity.TREE_URI == null) {
							if (!file.getPath().startsWith(Environment.getExternalStorageDirectory().getPath())) {
								if (FileIOService.startsWithExternalMount(file.getPath())) {
									((MainFileActivity) getActivity()).grantAccessLollipop();
								} else if (!rootaccess) {
									Toast.makeText(getActivity(), R.string.cannotcreate, Toast.LENGTH_LONG).show();
								}else if (rootaccess) {
							    	hideCAB();
							    	RootFile root = new RootFile(file);
							    	if (root.checkRORW().equals("ro")) {
										mCallback.remountDialog(root);
									}else{
										mCallback.newfolder(textleft.getText().toString());
									}
								}
							}else if (!rootaccess) {
								Toast.makeText(getActivity(), R.string.cannotcreate, Toast.LENGTH_LONG).show();
							}else if (rootaccess) {
						    	hideCAB();
						    	RootFile root = new RootFile(file);
						    	if (root.checkRORW().equals("ro")) {
									mCallback.remountDialog(root);
								}else{
									mCallback.newfolder(textleft.getText().toString());
								}
							}
						}else if (!rootaccess) {
							Toast.makeText(getActivity(), R.string.cannotcreate, Toast.LENGTH_LONG).show();
						}else if (rootaccess) {
					    	hideCAB();
					    	RootFile root = new RootFile(file);
					    	if (root.checkRORW().equals("ro")) {
								mCallback.remountDialog(root);								
							}else{
								mCallback.newfolder(textleft.getText().toString());
							}
						}
						popupWindow.dismiss();
					}else if (option.equals("newfile")) {
						if (FileLP.canWrite(getContext(), MainFileActivity.TREE_URI, file.getPath())) {
							hideCAB();
							mCallback.newfile(textleft.getText().toString());
						}else if (Build.VERSION.SDK_INT >= 21 && MainFileActivity.TREE_URI == null) {
							if (!file.getPath().startsWith(Environment.getExternalStorageDirectory().getPath())) {
								if (FileIOService.startsWithExternalMount(file.getPath())) {
									((MainFileActivity) getActivity()).grantAccessLollipop();
								} else if (!rootaccess) {
									Toast.makeText(getActivity(), R.string.cannotcreatefile, Toast.LENGTH_LONG).show();
								}else if (rootaccess) {
									hideCAB();				 
							    	RootFile root = new RootFile(file);
							    	if (root.checkRORW().equals("ro")) {
										mCallback.remountDialog(root);
									}else{
										mCallback.newfile(textleft.getText().toString());
									}
								}
							}else if (!rootaccess) {
								Toast.makeText(getActivity(), R.string.cannotcreatefile, Toast.LENGTH_LONG).show();
							}else if (rootaccess) {
								hideCAB();				 
						    	RootFile root = new RootFile(file);
						    	if (root.checkRORW().equals("ro")) {
									mCallback.remountDialog(root);
								}else{
									mCallback.newfile(textleft.getText().toString());
								}
							}
						}else if (!rootaccess) {
							Toast.makeText(getActivity(), R.string.cannotcreatefile, Toast.LENGTH_LONG).show();
						}else if (rootaccess) {
							hideCAB();				 
					    	RootFile root = new RootFile(file);
					    	if (root.checkRORW().equals("ro")) {
								mCallback.remountDialog(root);								
							}else{
								mCallback.newfile(textleft.getText().toString());
							}
						}					
						popupWindow.dismiss();
					}else if (option.equals("addbookmark")) {
						mCallback.addtobook(textleft.getText().toString());
						popupWindow.dismiss();
					}else if (option.equals("opennextto")) {
							if (modeleft.equals("file") || modeleft.equals("search")) {
								if (file.isDirectory()) {
									if (file.canRead()) {
										opennextto(textleft.getText().toString(), "file");
									}else if(rootaccess){
										opennextto(textleft.getText().toString(), "file");
									}else{
										Toast.makeText(getActivity(), R.string.cannotopen, Toast.LENGTH_LONG).show();
									}
								}
							}else if (modeleft.equals("home")) {
								opennextto(textleft.getText().toString(), "home");
							}else if (modeleft.toLowerCase().endsWith(".zip")) {
								System.out.println(textleft.getText().toString());
								opennextto(textleft.getText().toString(), "zip");
							}
						popupWindow.dismiss();
					}else if (option.equals("remount")) {
						hideCAB();
						mCallback.remount();						
						popupWindow.dismiss();
					}else if (option.equals("setashome")) {
						if (modeleft.equals("home")) {
							mCallback.setAsHome("homemode");
						}else{
							mCallback.setAsHome(textleft.getText().toString());
						}
						popupWindow.dismiss();
					}else if (option.equals("properties")) {
						PropertiesWindow.propertiesFile(getActivity(), getActivity(), file.getPath(), modeleft, usedarktheme, rootaccess);
						popupWindow.dismiss();
					}else if (option.equals("closewindow")) {
						popupWindow.dismiss();
						if (howmanywindows.equals("one")) {
							mCallback.finish();
						}else{
							closewindow();
						}
					}else if (option.equals("view")) {
						hideCAB();
						mCallback.viewType();
						popupWindow.dismiss();
					}else if (option.equals("closeapp")) {
						popupWindow.dismiss();
						mCallback.finish();
					}else if (option.equals("emptyrecyclebin")) {
						hideCAB();
						copiedfile.clear();
						if (pathleft.size() != 0) {
							copiedfile.addAll(pathleft);
							if (file.canWrite()) {
								mCallback.deletefile(false);
							}
						}else{
						Toast.makeText(getActivity(), R.string.recyclebinisempty, Toast.LENGTH_LONG).show();
						}
						popupWindow.dismiss();
					}
				}
			});
	    	
			popupWindow.setBackgroundDrawable(new BitmapDrawable());	    	
	    	popupWindow.setOutsideTouchable(true);
	    	popupWindow.setFocusable(true);
	    	popupWindow.setAnimationStyle(R.style.PopUpWindowAnimation);
	    	
	    	popupWindow.showAsDropDown(v, -(int)getResources().getDimension(R.dimen.PopUpLeftMargin), -(int)getResources().getDimension(R.dimen.PopUpHeight));
	    	
		    	popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
		            @Override
		            public void onDismiss() {
		            	popupwindowsvisible = false;
		            }
		    	});
		}
    }
//	popupmenu end
	
}
