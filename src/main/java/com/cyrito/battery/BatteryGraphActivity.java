/*
 * Shows stored battery samples as a scrollable graph and keeps it current while the activity is
 * visible. onCreate opens the database, prunes old entries and attaches a Graph backed by one
 * shared BatteryStatGraphDataSource. onResume applies display preferences, reschedules the
 * sampling alarm, starts a Handler loop that reloads samples about once per sample interval, and
 * sets the default zoom. Keys and menu items reload data, change how many samples are averaged per
 * point, zoom, export to CSV, or clear data and stop collection through confirmation dialogs. Each
 * reload replaces the data source's list with the samples from the configured view interval.
 */
package com.cyrito.battery;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Toast;

import com.cyrito.graph.Graph;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class BatteryGraphActivity extends Activity 
{
    public static final String TAG = BatteryGraphActivity.class.toString();
    
    /**
     * Each start() bumps counter and posts a message whose what is that counter, and only a
     * matching message reposts itself. Messages left from an earlier start therefore die out
     * instead of running a second loop: start (counter 1), stop, start (counter 2) leaves message
     * 1 ignored and only message 2 repeating.
     */
    private class ViewLoop extends Handler {
        boolean running = false;
        int counter = 0;        
        public void start() {
            running = true;
            counter++;
            // The first reload happens one second after start, since onResume already loads data
            // directly.
            sendEmptyMessageDelayed(counter, 1000);
        }
        
        public void stop() {
            running = false;
        }
        
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            
            if (running && (msg.what == counter)) {
                updateBatteryDataFromService();
                // The delay reuses the sample interval in milliseconds plus 100 ms, so the view
                // refreshes at about the rate new samples are stored.
                sendEmptyMessageDelayed(msg.what, prefs().getSampleInterval() + 100);
            }
        }
    }
    private ViewLoop viewLoop;

    Graph graph;
    BatteryStatsDatabase db;
    /**
     * Starts with timestep 1 and an empty list so the graph has a source before the first load;
     * the same instance is reused, so its scale factor survives each reload.
     */
    BatteryStatGraphDataSource dataSource = new BatteryStatGraphDataSource(1, new ArrayList<BatteryStat>());
    
    protected static final int START_UPDATE_LOOP_MESSAGE = 1;
    protected static final int RUN_UPDATE_LOOP_MESSAGE = 2;
    protected static final int STOP_UPDATE_LOOP_MESSAGE = 3;

    public static final int CONFIRM_CLEAR_STATS_DIALOG = 3;
    public static final int CONFIRM_STOP_AND_EXIT_DIALOG = 4;
    public static final int ABOUT_DIALOG = 5;

    public static final boolean DEV_MODE = false;
    boolean logLifecycle = false;
    public static final int DEFAULT_SAMPLES_TO_SHOW = 24 * 6;
    
    /**
     * A new PreferencesUtil is built on every call, so each read reflects the current stored
     * settings.
     */
    protected PreferencesUtil prefs() {
        return new PreferencesUtil(this);
    }
    
	/** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	if (logLifecycle) { log("onCreate"); }
        super.onCreate(savedInstanceState);

        setContentView(R.layout.main);

        db = new BatteryStatsDatabase(this);
        db.removeOldEntries();

        // Opening the activity re-enables auto start, undoing a previous Stop and Exit.
        prefs().setShouldAutoStart(true);
        
        graph = new Graph(this);
        graph.setDataSource(dataSource);
        ViewGroup gui = (ViewGroup)findViewById(R.id.main);
        gui.addView(graph);
        
        viewLoop = new ViewLoop();
    }
    
    /**
     * When leaving fullscreen it both clears the fullscreen flag and forces non-fullscreen, so the
     * status bar comes back.
     */
    protected void setFullscreen(boolean fs) {
    	if (fs) {
	    	getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
	    			WindowManager.LayoutParams.FLAG_FULLSCREEN);
    	} else {
    		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        	getWindow().setFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN,
        			WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
    	}
    }
    
    @Override
    public void onResume() {
      	if (logLifecycle) { log("onResume"); }
        super.onResume();
        
        setFullscreen(prefs().getBoolean(R.string.pref_fullscreen, false));
        graph.setDrawCenterLine(prefs().getBoolean(R.string.pref_show_centerline, true));
        // Scheduling on every resume replaces the existing alarm, which picks up a changed sample
        // interval.
        BatteryMonitorService.schedule(this);
        viewLoop.start();
        updateBatteryDataFromService();
        // Zoom depends on the number of loaded points, so it must run after the data update.
        setDefaultGraphZoom();
    }    
    @Override
    public void onPause() {
      	if (logLifecycle) { log("onPause"); }
    	super.onPause();
    }    
    @Override
    public void onStop() {
      	if (logLifecycle) { log("onStop"); }
        super.onStop();

        // The loop stops in onStop, not onPause, so a paused but still visible screen keeps
        // refreshing.
        viewLoop.stop();
    }    
    @Override
    public void onConfigurationChanged(Configuration config) {
    	super.onConfigurationChanged(config);
    	// Landscape gets a width hint of 480 and portrait 320; any other orientation keeps the
    	// previous hint.
    	if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
    		graph.setMaxWidthHint(480);
    	}
    	if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {
    		graph.setMaxWidthHint(320);
    	}
        updateBatteryDataFromService();

    }

    /**
     * Computes samples per view interval and asks the database to backfill half that many, spaced
     * one interval apart, relative to the earliest shown date. Example: a 24 h view with a 10 min
     * interval gives 144, so 72 synthetic samples.
     */
    public void backfill() {
        int statsInInterval = (int) (prefs().getViewDateInterval() / prefs().getSampleInterval());
        db.backfill(dataSource.getStartDate().getTime(), statsInInterval / 2, prefs().getSampleInterval(), 
        		SampleBatteryData.sequence2());
    }
    
    /**
     * Uses a fresh database helper in a local that shadows the field, loads the samples from the
     * view interval, and reassigns the data source to the graph so it picks up the new list and
     * timestep.
     */
    public void updateBatteryDataFromService() {
        BatteryStatsDatabase db = new BatteryStatsDatabase(this);
		List<BatteryStat> stats = db.listStatsInLast(prefs().getViewDateInterval());
		Log.i(getClass().toString(), "updateBatteryDataFromService: we now have " + stats.size() + " entries at " + new Date());

		dataSource.setTimestep(prefs().getSampleInterval() );
		dataSource.setData(stats);
    	graph.setDataSource(dataSource);
    }
    
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
    	boolean handled = true;
        if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
            updateBatteryDataFromService();
            graph.scrollToEnd();

        } else if (keyCode == KeyEvent.KEYCODE_O) {
            dataSource.setScaleFactor(dataSource.getScaleFactor() * 2);
        	graph.setDataSource(dataSource);

        } else if (keyCode == KeyEvent.KEYCODE_I) {
            dataSource.setScaleFactor(dataSource.getScaleFactor() / 2);
        	graph.setDataSource(dataSource);

        } else if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
        	graph.zoomIn();
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
        	graph.zoomOut();
            
        } else {
        	handled = super.onKeyDown(keyCode, event);
        }

        return handled;
    }
    
    @Override
    protected Dialog onCreateDialog(int id) {
    	// An unknown id is logged and yields null, so no dialog is shown.
    	Dialog dialog = null;
    	
    	if (id == CONFIRM_CLEAR_STATS_DIALOG) {
    		dialog = confirmClearStatsDialog();
    	} else if (id == CONFIRM_STOP_AND_EXIT_DIALOG) {
    		dialog = confirmStopAndExitDialog();
    	} else if (id == ABOUT_DIALOG) {
    		dialog = aboutDialog();
    	} else {
            Log.i(getClass().toString(), "onCreateDialog: unknown dialog id " + id);
    	}     	
    	
        return dialog;
    }
    
    /**
     * Aims for three screens of points. Example: a 24 h view with a 10 min interval allows 144
     * points; with only 90 loaded, min gives 90 and 30 points per screen. Fewer than 3 loaded
     * points gives 0 per screen.
     */
    public void setDefaultGraphZoom() {
		int numScreensWide = 3;
		long statsInInterval = prefs().getViewDateInterval() / prefs().getSampleInterval();
		statsInInterval = Math.min(dataSource.getCount(), statsInInterval);
		int statsPerScreen = (int) (statsInInterval / numScreensWide);
    	graph.setPointWidthByStatsVisable(statsPerScreen);
    	graph.scrollToEnd();
    }  
    
    public Dialog aboutDialog() {
    	String version = "";
		// A failed package lookup is rethrown unchecked, so the About dialog cannot be built with
		// an unknown version.
		try {  
			PackageInfo pinfo = getPackageManager().getPackageInfo(
					"com.cyrito.battery", 0);
			version = "" + pinfo.versionCode;
		} catch (Exception exn) {
			throw new RuntimeException(exn);
		}  
    	
    	return new AlertDialog.Builder(this)
    		.setTitle("About Battery Graph")
    		.setMessage("Version " + version + "\n" + "Please send feedback.")	    		
    		.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
    			public void onClick(DialogInterface dialog, int whichButton) {
    				//Do nothing.
    			}
    		})
    		.create();
    	
    }
    
    public Dialog confirmClearStatsDialog() {
    	return new AlertDialog.Builder(this)
    		.setIcon(android.R.drawable.ic_notification_clear_all)
    		.setTitle("Clear data?")
    		.setMessage("This will remove all stored battery data.")	    		
    		.setPositiveButton("Clear Data", new DialogInterface.OnClickListener() {
    			// After wiping storage the scale factor is reset to 1 before reloading, so zoom is
    			// recomputed for the now empty data.
    			public void onClick(DialogInterface dialog, int whichButton) {
        	          BatteryStatsDatabase db = new BatteryStatsDatabase(BatteryGraphActivity.this);
        	          db.removeAll();
        	          dataSource.setScaleFactor(1);
        	          updateBatteryDataFromService();
        	          setDefaultGraphZoom();
    			}
    		})
    		.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
    			public void onClick(DialogInterface dialog, int whichButton) {
    				//Do nothing.
    			}
    		})
    		.create();
    	
    }

    public Dialog confirmStopAndExitDialog() {
    	return new AlertDialog.Builder(this)
    		.setIcon(R.drawable.ic_power)
    		.setTitle("Stop and Exit?")
    		.setMessage("This will stop battery data collection and exit the application. Collection will " +
    				"resume the next time the application is launched.")	    		
    		.setPositiveButton("Stop and Exit", new DialogInterface.OnClickListener() {
    			// Cancels the alarm and clears auto start before finishing; collection resumes on
    			// the next launch because onCreate sets auto start and onResume schedules again.
    			public void onClick(DialogInterface dialog, int whichButton) {
    				BatteryMonitorService.unschedule(BatteryGraphActivity.this);
    				prefs().setShouldAutoStart(false);
    				BatteryGraphActivity.this.finish();
    			}
    		})
    		.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
    			public void onClick(DialogInterface dialog, int whichButton) {
    				//Do nothing.
    			}
    		})
    		.create();
	
    }
    
    @Override
      public boolean onCreateOptionsMenu(Menu menu) {

		MenuItem settings = menu.add("Settings");
		settings.setIcon(android.R.drawable.ic_menu_preferences);
		// The Settings item opens BatteryGraphSettingsActivity through its intent, with no click
		// listener needed.
		settings.setIntent(new Intent(this, BatteryGraphSettingsActivity.class));   	

		registerDialogMenuItem(menu, ABOUT_DIALOG, "About", android.R.drawable.ic_menu_help);
		
		SubMenu actionMenu = menu.addSubMenu("Actions");
		actionMenu.setIcon(android.R.drawable.ic_menu_rotate);

		// DEV_MODE is a false constant, so the Backfill item is never added.
		if (DEV_MODE) {
			MenuItem backfillMenuItem = actionMenu.add("Backfill");
			backfillMenuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
				public boolean onMenuItemClick(MenuItem item) {
					backfill();
			        updateBatteryDataFromService();
			        setDefaultGraphZoom();
					return true;
				}
			});
		}
				
		MenuItem exportMenuItem = actionMenu.add("Export Data");
		exportMenuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
			public boolean onMenuItemClick(MenuItem item) {
				// The success message is the default and is replaced when nothing was written or
				// when any exception occurs.
				String msg = "Wrote /sdcard/battery_graph.csv";
				try {
					// Exports only the samples within the configured view interval.
					int numWritten = db.writeStatsToCsvFile(prefs().getViewDateInterval());
					if (numWritten == 0) {
						msg = "No data to write.";
					}
				} catch (Exception e) {
					msg = "Failed to write data to /sdcard/battery_graph.csv. Check log for details.";
				}
				Toast.makeText(BatteryGraphActivity.this, msg, Toast.LENGTH_LONG).show();
				return true;
			}
		});

		registerDialogMenuItem(actionMenu, CONFIRM_CLEAR_STATS_DIALOG, "Clear Data", android.R.drawable.ic_menu_close_clear_cancel);
		registerDialogMenuItem(actionMenu, CONFIRM_STOP_AND_EXIT_DIALOG, "Stop and Exit", android.R.drawable.ic_lock_power_off);
		
		return true;
      }
      
      /**
       * Showing a dialog by id goes through onCreateDialog, which builds it by id; the activity
       * caches a created dialog and reuses it on later shows.
       */
      private void registerDialogMenuItem(Menu menu, final int dialogId, String label, int icon) {
      		MenuItem changeRange = menu.add(label);
      		changeRange.setIcon(icon);
      		
      		changeRange.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
      			public boolean onMenuItemClick(MenuItem item) {
      				showDialog(dialogId);
      				return true;
      			}
      		});
    }
      
      protected void log(String msg) {
          Log.i(getClass().toString(), msg);
      }      
      
}
