/*
 * Runs a MIDlet inside an Android activity and serves as its toolkit. onCreate shows a splash
 * layout and stacks a hidden canvas view and a hidden video layout in the splash's parent frame.
 * The first resume with window focus starts a thread that builds the MIDlet from the class named
 * in jad.properties and then starts it. setCurrentView swaps the visible view on the UI thread,
 * and invokeAndWait runs work there while the caller blocks on the shared lock. The paused and
 * windowFocused flags decide when pause and resume reach the MIDlet, and resources are found by
 * reflection over the R class of the package named in the same properties.
 */
package com.evradex.android;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evradex.android.bluetooth.BluetoothManager;
import com.evradex.android.lcdui.CanvasView;
import com.evradex.android.lcdui.Toolkit;
import com.evradex.android.media.MediaPlayer;
import com.evradex.android.media.VideoLayout;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.Properties;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

public class NeoMADMIDletActivity extends Activity implements Toolkit {
	
	/**
	 * Keys read from jad.properties: the MIDlet class name and the package whose R class holds the
	 * resources.
	 */
	private static final String MIDLET_PROPERTY = "midlet";
	private static final String PACKAGE_PROPERTY = "package";
	private static final String JAD_PROPERTIES = "jad.properties";
	/**
	 * Loaded once and cached by getJADProperties; it is set back to null when loading fails, so a
	 * later call tries again.
	 */
	private static Properties jadProperties = null;

	/**
	 * Set by the constructor to the most recently built instance; onCreate reads it to get the
	 * context for the video layout.
	 */
	public static NeoMADMIDletActivity DEFAULT_ACTIVITY;

    public VideoLayout myVideoLayout;
    public LinearLayout.LayoutParams myVideoLayoutParams;
    public LinearLayout.LayoutParams mySurfaceViewParams;

	 private FrameLayout root; 
	 private View splash;
	 public CanvasView canvasView;

	/**
	 * Monitor that invokeAndWait uses to hand work to the UI thread and to wait for it.
	 */
	public Object lock = new Object();
	 private View current;
	 private Handler handler;
	 /**
	  * The thread that ran onCreate, which is also the thread the handler posts to; invokeAndWait
	  * compares against it.
	  */
	 private Thread eventThread;
	
	 /**
	  * Holds the options menu when it is created before the MIDlet exists; createMIDlet passes it
	  * on and clears it.
	  */
	 private Menu menu;
	 private MIDlet midlet;
	 private Thread starter;

	 /**
	  * Set true in onCreate, so the first resume creates the MIDlet; afterwards it is true while
	  * the MIDlet is paused.
	  */
	 private boolean paused = false;
	 private boolean windowFocused = false;
	 
	public boolean alive = true;
	
	/**
	 * Publishes this instance as the default activity and resets the media player's temporary file
	 * counter.
	 */
	protected NeoMADMIDletActivity() {
		DEFAULT_ACTIVITY = this;
        MediaPlayer.tempFileid = 0;
	}

	/**
	 * Sets the static defaults on MIDlet before the class is loaded and instantiated, so they are
	 * already in place when the MIDlet's constructor runs. The class comes from the activity's
	 * class loader and is built with its no-argument constructor.
	 */
	private MIDlet createMIDlet() {	
		
		Properties p= getJADProperties();
		String midletClassName= p.getProperty(MIDLET_PROPERTY);
		RecordStore.setApplicationName(midletClassName);	//rms
		
		ClassLoader loader= getClassLoader();
		
		MIDlet m= null;
		
		MIDlet.DEFAULT_ACTIVITY = this;
		MIDlet.DEFAULT_TOOLKIT = this;
		MIDlet.DEFAULT_APPLICATION_PROPERTIES= p;
		
		try {
			m= (MIDlet)Class.forName(midletClassName, true, loader).newInstance();
		} catch (Exception e) {
			// On failure the error text becomes the current view, and then the exception is
			// rethrown to the caller.
			RuntimeException e2= new RuntimeException("unable to load class "+midletClassName, e);
			TextView text= new TextView(this);
			text.setText(e2.getMessage());
			setCurrentView(text);
			throw (e2);
		}
		
		if (menu != null) {
			m.setMenu(menu);
			menu= null;
		}
		
		return m;
	}

    public View getCurrentView() {
        return current;
    }

    @Override
    public Handler getHandler() {
        return handler;
    }

    public MIDlet getMIDlet() {
        return midlet;
    }

    /**
     * Walks a dotted identifier through R. Each part but the last names a nested class, found by
     * its "$" suffix, and the last part names a static int field. For example, "layout.main" finds
     * R$layout and returns its main field. An identifier without a dot reads the field on R
     * itself, and any unknown part throws.
     */
    @Override
    public int getResourceId(String resourceIdentifier) {
        String[] pack= resourceIdentifier.split("\\.");
        Class rClass= getRClass("R");

        for (int i= 0; i < pack.length; i++) {
            String s= pack[i];
            if (i < pack.length - 1) {
                Class[] innerClasses= rClass.getDeclaredClasses();
                Class found= null;
                for (int j= 0; j < innerClasses.length; j++) {
                    Class inner= innerClasses[j];
                    if (inner.getName().endsWith("$" + s)) {
                        found= inner;
                        break;
                    }
                }
                if (found == null) {
                    throw new RuntimeException("no class " + resourceIdentifier + "(" + s + ")" + " in " + rClass.getName());
                }
                rClass= found;
            } else {
                try {
                    return rClass.getField(s).getInt(null);
                } catch (Exception e) {
                    throw new RuntimeException("no field " + s + " in " + rClass.getName());
                }
            }
        }
        // Reached only when splitting gives no parts, as for an identifier made only of dots.
        throw new RuntimeException("no resource " + resourceIdentifier);
    }

    @Override
    public int getScreenWidth() {
        // Both sizes come from the MIDlet's current displayable, so a MIDlet with a current screen
        // must already exist.
        return Display.getDisplay(midlet).getCurrent().getWidth();
    }

    @Override
    public int getScreenHeight() {
        return Display.getDisplay(midlet).getCurrent().getHeight();
    }

    @Override
    public View inflate(int resource) {
        LayoutInflater inflater= getLayoutInflater();
        // The view is left without a parent, so setCurrentView can add it to the root frame later.
        return inflater.inflate(resource, null, false /* attach to root */);
    }

    public void setCurrentView(final View view) {
		// A null view is ignored. The switch runs on the UI thread, adds a view not yet in the
		// layout, and the first switch removes the splash.
		if (view != null) {
			runOnUiThread(new Runnable() {
				public void run() {
					if (current != null) {
						current.setVisibility(View.INVISIBLE);
					}
					view.setVisibility(View.VISIBLE);
					current= view;
					if (root != null && view.getParent() == null)
						root.addView(view);
					if (root != null)
						root.removeView(splash);
				}
			});
		}
	}		
    
	/**
	 * Returns only after the runnable has finished on the UI thread. Called from the UI thread, it
	 * runs the runnable directly, because waiting there would block the thread that has to run the
	 * posted task.
	 */
	@Override
	public void invokeAndWait(final Runnable runnable) {
		
		// A one-element array lets the anonymous task set the flag; it is read and written only
		// while holding lock.
		final boolean[] done = new boolean[1];
		final Runnable o = new Runnable() {
			public void run() {
				synchronized (NeoMADMIDletActivity.this.lock) {
			        runnable.run();
			        done[0] = true;
			        lock.notifyAll();
				}
			}
		};
		
		if (Thread.currentThread() == eventThread) {
			runnable.run();
		}
		else {
			// The lock is held while posting, so the posted task cannot notify before wait has
			// released the lock. Only its own runnable's end ends the wait; an interrupt ends it
			// early, possibly before the runnable has run.
			synchronized (lock) {
				handler.post(o);
				try {
					while (!done[0])
						lock.wait();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}	
			}
		}
	}
    
	/**
	 * Left empty so the back button does not finish the activity.
	 */
	@Override
	public void onBackPressed() {
 
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		
        // Marks the activity paused, so the first onResume or focus gain calls doResume, which
        // creates the MIDlet.
        paused = true; 
        
		handler = new Handler();
		
		eventThread= Thread.currentThread();
		
		// The splash layout id is found by name through reflection. After setContentView, the
		// splash's parent serves as the root frame for all later views.
		splash = getLayoutInflater().inflate(getRSubClassField("layout", "splash"), null /* root */, false/*attach*/);
        setContentView(splash);

       	current = splash;
    	root = (FrameLayout)splash.getParent();

    	// The canvas and video layout are added above the splash and stay hidden until a view
    	// switch shows them.
    	canvasView= new CanvasView(getBaseContext());
    	root.addView(canvasView);
  
    	myVideoLayout = new VideoLayout(DEFAULT_ACTIVITY.getBaseContext());
    	myVideoLayout.setVisible(false); 
    	root.addView(myVideoLayout.videoLinearLayout);
    	
    	canvasView.setVisibility(View.INVISIBLE);   	
    }

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		if (midlet != null) {
			midlet.setMenu(menu);
		} else {
			this.menu= menu;
		}
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	protected void onDestroy() {
		
		try {
			// Any exception from destroying the MIDlet is ignored, so the Bluetooth and package
			// cleanup below still runs.
			alive= false;
			if (midlet != null) {
				midlet.doDestroyApp(true);
				midlet= null;
			}
		} catch (Exception e) {
		}
		if (isBluetoothUsed())
		    BluetoothManager.getInstance().closeAll();
		
	    ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);	   
	    ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
	    activityManager.getMemoryInfo(memoryInfo);   
	    activityManager.restartPackage(getApplication().getPackageName());
	    
		super.onDestroy();
	}    

 
    @Override
    public boolean onKeyDown(int keycode, KeyEvent event) {
        // Only the first back key event is consumed; repeats and other keys go to the default
        // handling.
        if ( keycode == KeyEvent.KEYCODE_BACK && event.getRepeatCount()==0) {
            return true;
           }

            return super.onKeyDown(keycode, event);
    }
    

	@Override
	protected void onPause() {
		super.onPause();
		// The MIDlet is paused only while it runs, so a second onPause does nothing.
		if (!paused) {
			doPause();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Resumes only when the window has focus; without focus, onWindowFocusChanged resumes once
		// focus arrives.
		if (paused && windowFocused) {
			doResume();
		}
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Gaining focus resumes a paused MIDlet, even when onResume already ran before focus came.
		if (hasFocus) {
			if (paused) {
				doResume();
			}
			windowFocused= true;
		} else {		
			windowFocused= false;
		}
	}
	
	/**
	 * Synchronized with doResume and with the start thread's handover, so paused and midlet change
	 * together. The current screen is told it is hidden before the MIDlet is paused, and any
	 * failure is rethrown as a RuntimeException.
	 */
	private synchronized void doPause() {
		
		paused= true;
		
		try {
			if (midlet != null) { 
				
				Displayable d= Display.getDisplay(midlet).getCurrent();
				if (d != null) {
				    d.doHideNotify();
				}
				midlet.doPauseApp();
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw new RuntimeException("unable to freeze app", e);
		}
	}
	
	private synchronized void doResume() {
		
		// Cleared before the start thread exists, so that thread starts the MIDlet itself unless a
		// pause sets the flag again first.
		paused= false;
		
		if (midlet == null && starter == null) {
			
			// On first start, the MIDlet is created and started on a new thread, not the UI
			// thread. That thread polls every 500 ms until the canvas exists or root has a
			// non-zero width, and leaves a MIDlet built while paused to the next resume.
			Thread t= starter= new Thread() {
				@Override
				public void run() {
					
					while (!canvasView.isCreated() && root.getWidth()==0) {
						try {
							Thread.sleep(500);
							System.out.println("W:"+root.getWidth()+",H:"+root.getHeight()+",MW:"+root.getMeasuredWidth()+",MH:"+root.getMeasuredHeight());
						} catch (Exception e) { 
							e.printStackTrace();
						}				
					}
					
					MIDlet m= createMIDlet();
					// The MIDlet is published and the paused flag is read under one monitor, so a
					// pause that races with creation keeps the MIDlet from starting here.
					synchronized (NeoMADMIDletActivity.this) {
						midlet= m;
						m= paused ? null : m;
					}
					
					try {
						if(m != null) {
							m.doStartApp();
				        }
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			};
			
			// Gets the Bluetooth manager instance on the calling thread before the MIDlet thread
			// starts, but only when Bluetooth permission is requested.
			if (isBluetoothUsed())
			    BluetoothManager.getInstance();
			
			t.start();
		} else if (midlet != null) {
				try {
					// Later resumes show the current screen again and restart the MIDlet on the
					// calling thread. While the start thread still builds it, that thread starts it.
					Displayable d= Display.getDisplay(midlet).getCurrent();
					if (d != null) {
					    d.doShowNotify();
					}
					midlet.doStartApp();
				} catch (Exception e) {
					e.printStackTrace();
					throw new RuntimeException("couldn't start MIDlet");
				}
		}
	}
		
	/**
	 * Loads the file from the classpath root on first use. The method is synchronized, so
	 * concurrent first calls load it once. A missing or unreadable file throws and leaves the
	 * cache empty.
	 */
	private static synchronized Properties getJADProperties() {
	    if (jadProperties == null) {
	        jadProperties = new Properties();
	        try (InputStream is = NeoMADMIDletActivity.class.getResourceAsStream("/" + JAD_PROPERTIES)) {
                jadProperties.load(is);
	        } catch (Exception e) {
	            jadProperties = null;
	            throw new RuntimeException("error loading " + JAD_PROPERTIES, e);
	        }
	    }
	    return jadProperties;
	}
	
    /**
     * Returns null instead of throwing when the class is not found.
     */
    private static Class getRClass(String name) {
        String rPackageName = getJADProperties().getProperty(PACKAGE_PROPERTY);
        Class rClass = null;
        try {
            rClass = Class.forName(rPackageName + "." + name);
        } catch (ClassNotFoundException e) {
        }
        return rClass;
    }

    /**
     * Returns -1 when the nested class or field is missing, or when instantiation or access fails.
     * A static field's value does not depend on the instance passed to getInt.
     */
    private static int getRSubClassField(String subClass, String identifier) {
        Class clazz = getRSubClassInstance(subClass);
        if (clazz != null) {
            Field field = null;
            try {
                field = clazz.getField(identifier);
            } catch (NoSuchFieldException nsfe) {
                // do nothing
            }
            if (field != null) {
                try {
                    return field.getInt(clazz.newInstance());
                } catch (InstantiationException e) {
                } catch (IllegalAccessException e) {
                }
            }
        }
        return -1;
    }
	
    private static Class getRSubClassInstance(String subClass) {
        // Uses the binary name of the nested class, for example R$raw.
        return getRClass("R$" + subClass);
    }
    
    /**
     * Turns a resource path into a raw resource name. A leading slash is dropped, slashes, dots,
     * spaces and hyphens become underscores, and the result is lowercased. A name that starts with
     * a digit gets the madnum___ prefix, so "/1-bg.png" becomes "madnum___1_bg_png". The method
     * returns null for a null name, an unknown resource or any error while opening it.
     */
    public static InputStream getResourceAsStream(String name) {
    	InputStream is= null;
        if (name != null) {
            if (name.indexOf('/') == 0) {
                name= name.substring(1);
            }

            name= name.replace('/', '_').replace('.', '_').replace(' ', '_').replace('-', '_').toLowerCase();
            
            if (name != null && name.length() > 0) {
	            try {
		            // Parsing the first character tests for a leading digit; any other character
		            // throws and leaves the name unchanged.
		            Integer.parseInt(name.substring(0, 1));
		            name= "madnum___" + name;
	            } catch (NumberFormatException nfe) {
	            	
	            }
            }
            
            try {
            	// Opening goes through MIDlet.DEFAULT_ACTIVITY, which is set only by createMIDlet;
            	// before that, the exception is swallowed and null is returned.
            	int id = getRrawID(name);
            	if (id != -1)
            	   is= MIDlet.DEFAULT_ACTIVITY.getResources().openRawResource(id);
            } catch (Exception e) { }
        }
        
        return is;
    }

	public static int getRrawID(String name) {
		return getRSubClassField("raw", name);
	}

    public VideoLayout getVideoLayout() {
        return myVideoLayout;
    }

    /* bluetooth - begin */
    private boolean isBluetoothUsed() {
        // True when the package named in jad.properties requests any permission whose name
        // contains android.permission.BLUETOOTH, which also covers longer names that share that
        // prefix. An unknown package gives false.
        PackageManager pm= getPackageManager();
        String packageName = getJADProperties().getProperty(PACKAGE_PROPERTY);
        PackageInfo info= null;

        try {
            info = pm.getPackageInfo(packageName, PackageManager.GET_PERMISSIONS);
        } catch (PackageManager.NameNotFoundException e) {
            info = null;
        }
        
        boolean bluetoothUsed= false;
        if (info != null && info.requestedPermissions != null) {
            for (int i = 0; i < info.requestedPermissions.length; i++) {
                if (info.requestedPermissions[i].contains("android.permission.BLUETOOTH")) {
                    bluetoothUsed= true;
                }
            }
        }
        
        return bluetoothUsed;
    }
    /* bluetooth - end */
}
