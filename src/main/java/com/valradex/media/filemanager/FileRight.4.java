package com.valradex.media.filemanager;
import android.app.ActionBar;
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

public class FileRight extends Fragment implements View.OnClickListener {

    public String moderight = "file";
    public ArrayList<String> pathright = null;
    private FileRightListener mCallback;
    private boolean rootaccess;
    private boolean usedarktheme;
    private boolean showviewandsortbutton;
    private boolean showclosebutton;
    private boolean showtwowindows;
    private boolean userecyclebin;
    private View view;
    public TextView textright;
    private ArrayList<String> copiedfile;

    private boolean popupwindowsvisible = false;
    private void showPopupWindow(View v) {
        if (!popupwindowsvisible) {
            popupwindowsvisible = true;
            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View popupView = inflater.inflate(R.layout.popupwindow, null);
            final PopupWindow popupWindow = new PopupWindow(popupView, ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.WRAP_CONTENT);
            LinearLayout popupwindowlayout = (LinearLayout) popupView.findViewById(R.id.popupwindowlayout);
            ImageButton viewbutton = (ImageButton) popupView.findViewById(R.id.viewbutton);
            ImageButton sortbutton = (ImageButton) popupView.findViewById(R.id.sortbutton);
            ImageButton closebutton = (ImageButton) popupView.findViewById(R.id.closebutton);
            ListView listview = (ListView) popupView.findViewById(R.id.listview);
            listview.setDividerHeight(0);
            if (usedarktheme) {
                popupwindowlayout.setBackgroundResource(R.drawable.menubcg_dark);
                viewbutton.setImageResource(R.drawable.view_white);
                viewbutton.setBackgroundResource(R.drawable.light_ripple_borderless);
                sortbutton.setImageResource(R.drawable.sort_white);
                sortbutton.setBackgroundResource(R.drawable.light_ripple_borderless);
                closebutton.setImageResource(R.drawable.close_white);
                closebutton.setBackgroundResource(R.drawable.light_ripple_borderless);
            } else {
                viewbutton.setBackgroundResource(R.drawable.dark_ripple_borderless);
                sortbutton.setBackgroundResource(R.drawable.dark_ripple_borderless);
                closebutton.setBackgroundResource(R.drawable.dark_ripple_borderless);
            }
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
                    if (showtwowindows)
                        mCallback.finish();
                    else
                        closewindow();
                }
            });
            final List<String> optionsnames = new ArrayList<>();
            final List<String> optionsids = new ArrayList<>();
            String[] options = new String[] {
                    getString(R.string.emptyrecyclebin),
                    getString(R.string.view),
                    getString(R.string.newfolder),
                    getString(R.string.newfile),
                    getString(R.string.addbookmark),
                    getString(R.string.opennexttoright),
                    getString(R.string.remount),
                    getString(R.string.setashome),
                    getString(R.string.properties),
                    getString(R.string.closewindow),
                    getString(R.string.closeapp)
            };
            String[] ids = new String[] {
                    "emptyrecyclebin",
                    "view",
                    "newfolder",
                    "newfile",
                    "addbookmark",
                    "opennextto",
                    "remount",
                    "setashome",
                    "properties",
                    "closewindow",
                    "closeapp"
            };
            for (String option : options)
                optionsnames.add(option);
            for (String id : ids)
                optionsids.add(id);
            if (showclosebutton)
                closebutton.setVisibility(View.GONE);
            if (showviewandsortbutton) {
                viewbutton.setVisibility(View.GONE);
                sortbutton.setVisibility(View.GONE);
                closebutton.setVisibility(View.GONE);
            }
            if (moderight.equals("home")) {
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
                    if (showclosebutton) {
                        optionsnames.remove(getString(R.string.closewindow));
                        optionsids.remove("closewindow");
                        optionsnames.remove(getString(R.string.closeapp));
                        optionsids.remove("closeapp");
                    } else if (showtwowindows) {
                        optionsnames.remove(getString(R.string.closewindow));
                        optionsids.remove("closewindow");
                    } else {
                        optionsnames.remove(getString(R.string.closeapp));
                        optionsids.remove("closeapp");
                    }
                } else {
                    if (showclosebutton) {
                        optionsnames.remove(getString(R.string.closewindow));
                        optionsids.remove("closewindow");
                        optionsnames.remove(getString(R.string.closeapp));
                        optionsids.remove("closeapp");
                    } else if (showtwowindows) {
                        optionsnames.remove(getString(R.string.closewindow));
                        optionsids.remove("closewindow");
                    } else {
                        optionsnames.remove(getString(R.string.closeapp));
                        optionsids.remove("closeapp");
                    }
                }
                viewbutton.setVisibility(View.GONE);
                sortbutton.setVisibility(View.GONE);
                closebutton.setVisibility(View.GONE);
            }

            if (moderight.equals("search")) {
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
                optionsnames.remove(getString(R.string.opennexttoleft));
                optionsids.remove("opennextto");
                optionsnames.remove(getString(R.string.properties));
                optionsids.remove("properties");
                if (showviewandsortbutton) {
                    if (showclosebutton) {
                        optionsnames.remove(getString(R.string.closewindow));
                        optionsids.remove("closewindow");
                        optionsnames.remove(getString(R.string.closeapp));
                        optionsids.remove("closeapp");
                    } else if (showtwowindows) {
                        optionsnames.remove(getString(R.string.closewindow));
                        optionsids.remove("closewindow");
                    } else {
                        optionsnames.remove(getString(R.string.closeapp));
                        optionsids.remove("closeapp");
                    }
                    optionsnames.remove(getString(R.string.view));
                    optionsids.remove("view");
                } else {
                    if (showclosebutton) {
                        optionsnames.remove(getString(R.string.closewindow));
                        optionsids.remove("closewindow");
                        optionsnames.remove(getString(R.string.closeapp));
                        optionsids.remove("closeapp");
                    } else if (showtwowindows) {
                        optionsnames.remove(getString(R.string.closewindow));
                        optionsids.remove("closewindow");
                    } else {
                        optionsnames.remove(getString(R.string.closeapp));
                        optionsids.remove("closeapp");
                    }
                }
                viewbutton.setVisibility(View.GONE);
                sortbutton.setVisibility(View.GONE);
                closebutton.setVisibility(View.GONE);
            }
            if (moderight.equals("file")) {
                // inside the recycle bin only emptying it makes sense
                if (userecyclebin && textright.getText().toString().startsWith(Environment.getExternalStorageDirectory().getPath() + "/.daifilemanager/.trash"))  {
                    optionsnames.remove(getString(R.string.newfolder));
                    optionsids.remove("newfolder");
                    optionsnames.remove(getString(R.string.newfile));
                    optionsids.remove("newfile");
                    optionsnames.remove(getString(R.string.remount));
                    optionsids.remove("remount");
                    optionsnames.remove(getString(R.string.setashome));
                    optionsids.remove("setashome");
                } else {
                    optionsnames.remove(getString(R.string.emptyrecyclebin));
                    optionsids.remove("emptyrecyclebin");
                }
                optionsnames.remove(getString(R.string.view));
                optionsids.remove("view");
                if (!showviewandsortbutton) {
                    optionsnames.remove(getString(R.string.closewindow));
                    optionsids.remove("closewindow");
                    optionsnames.remove(getString(R.string.closeapp));
                    optionsids.remove("closeapp");
                } else {
                    if (showclosebutton) {
                        optionsnames.remove(getString(R.string.closewindow));
                        optionsids.remove("closewindow");
                        optionsnames.remove(getString(R.string.closeapp));
                        optionsids.remove("closeapp");
                    } else if (showtwowindows) {
                        optionsnames.remove(getString(R.string.closewindow));
                        optionsids.remove("closewindow");
                    } else {
                        optionsnames.remove(getString(R.string.closeapp));
                        optionsids.remove("closeapp");
                    }
                }
            }
            if (!rootaccess) {
                optionsnames.remove(getString(R.string.remount));
                optionsids.remove("remount");
            }
            if (moderight.toLowerCase().endsWith(".zip")) {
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
                optionsnames.remove(getString(R.string.view));
                optionsids.remove("view");
                if (!showviewandsortbutton) {
                    optionsnames.remove(getString(R.string.closewindow));
                    optionsids.remove("closewindow");
                    optionsnames.remove(getString(R.string.closeapp));
                    optionsids.remove("closeapp");
                } else {
                    if (showclosebutton) {
                        optionsnames.remove(getString(R.string.closewindow));
                        optionsids.remove("closewindow");
                        optionsnames.remove(getString(R.string.closeapp));
                        optionsids.remove("closeapp");
                    } else if (showtwowindows) {
                        optionsnames.remove(getString(R.string.closewindow));
                        optionsids.remove("closewindow");
                    } else {
                        optionsnames.remove(getString(R.string.closeapp));
                        optionsids.remove("closeapp");
                    }
                }
            }
            PopUpWindowAdapter adapter = new PopUpWindowAdapter(getActivity(), R.layout.popupwindowllistrow, R.id.label, optionsnames);
            listview.setAdapter(adapter);
            listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View clickedView,
                                        int position, long id) {
                    File file = new File(textright.getText().toString());
                    String option = optionsids.get(position);
                    if (option.equals("newfolder")) {
                        if (FileLP.canWrite(getContext(), MainFileActivity.TREE_URI, file.getPath())) {
                            hideCAB();
                            mCallback.newfolder(textright.getText().toString());
                        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP &&
                                MainFileActivity.TREE_URI == null &&
                                !file.getPath().startsWith(Environment.getExternalStorageDirectory().getPath()) &&
                                FileIOService.startsWithExternalMount(file.getPath())) {
                            ((MainFileActivity) getActivity()).grantAccessLollipop();
                        } else if (!rootaccess)
                            Toast.makeText(getActivity(), R.string.cannotcreate, Toast.LENGTH_LONG).show();
                        else if (rootaccess) {
                            hideCAB();
                            RootFile f = new RootFile(file);
                            String ret = f.checkRORW();
                            if (ret.equals("ro"))
                                mCallback.remountDialog(f);
                            else
                                mCallback.newfolder(textright.getText().toString());
                        }
                        popupWindow.dismiss();
                    } else if (option.equals("newfile")) {
                        if (FileLP.canWrite(getContext(), MainFileActivity.TREE_URI, file.getPath())) {
                            hideCAB();
                            mCallback.newfile(textright.getText().toString());
                        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP &&
                                MainFileActivity.TREE_URI == null &&
                                !file.getPath().startsWith(Environment.getExternalStorageDirectory().getPath()) &&
                                FileIOService.startsWithExternalMount(file.getPath())) {
                            ((MainFileActivity) getActivity()).grantAccessLollipop();
                        } else if (!rootaccess)
                            Toast.makeText(getActivity(), R.string.cannotcreatefile, Toast.LENGTH_LONG).show();
                        else if (rootaccess) {
                            hideCAB();
                            RootFile f = new RootFile(file);
                            String ret = f.checkRORW();
                            if (ret.equals("ro"))
                                mCallback.remountDialog(f);
                            else
                                mCallback.newfile(textright.getText().toString());
                        }
                        popupWindow.dismiss();
                    } else if (option.equals("addbookmark")) {
                        mCallback.addtobook(textright.getText().toString());
                        popupWindow.dismiss();
                    } else if (option.equals("opennextto")) {
                        if (moderight.equals("file") || moderight.equals("search")) {
                            if (file.isDirectory()) {
                                if (file.canRead())
                                    opennextto(textright.getText().toString(), "file");
                                else if (rootaccess)
                                    opennextto(textright.getText().toString(), "file");
                                else
                                    Toast.makeText(getActivity(), R.string.cannotopen, Toast.LENGTH_LONG).show();
                            }
                        } else if (moderight.equals("home")) {
                            opennextto(textright.getText().toString(), "home");
                        } else if (moderight.toLowerCase().endsWith(".zip")) {
                            System.out.println(textright.getText().toString());
                            opennextto(textright.getText().toString(), "zip");
                        }
                        popupWindow.dismiss();
                    } else if (option.equals("remount")) {
                        hideCAB();
                        mCallback.remount();
                        popupWindow.dismiss();
                    } else if (option.equals("setashome")) {
                        if (moderight.equals("home")) {
                            mCallback.setAsHome("homemode");
                        } else {
                            mCallback.setAsHome(textright.getText().toString());
                        }
                        popupWindow.dismiss();
                    } else if (option.equals("properties")) {
                        PropertiesWindow.propertiesFile(getActivity(), getActivity(), file.getPath(), moderight, usedarktheme, rootaccess);
                        popupWindow.dismiss();
                    } else if (option.equals("closewindow")) {
                        popupWindow.dismiss();
                        hideCAB();
                        closewindow();
                    } else if (option.equals("view")) {
                        hideCAB();
                        mCallback.viewType();
                        popupWindow.dismiss();
                    } else if (option.equals("closeapp")) {
                        popupWindow.dismiss();
                        mCallback.finish();
                    } else if (option.equals("emptyrecyclebin")) {
                        hideCAB();
                        copiedfile.clear();
                        if (pathright.size() != 0) {
                            copiedfile.addAll(pathright);
                            if (file.canWrite()) {
                                mCallback.deletefile(false);
                            }
                        } else {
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
            popupWindow.showAsDropDown(v, -(int) getResources().getDimension(R.dimen.PopUpRightMargin),
                    -(int) getResources().getDimension(R.dimen.PopUpHeight));
            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    popupwindowsvisible = false;
                }
            });
        }
    }
}
