/*
 * Runs an in-app web browser on top of SketchFragment: a WebView with a URL bar, a reload/stop
 * button, back/forward menu items and control of screen mirroring. Every navigation goes through
 * the WebViewClient. Store and mail links open other activities, listed ad hosts are dropped,
 * event URLs go to the attached UrlHandler, and media links are probed and handed to the media
 * player through EzCastManager, which then stops mirroring. After each page load, scripts that
 * point at a local HttpRelayServer are injected so the page's videos can be detected, and a JS
 * bridge lets the page call back into the fragment. Layout and mirroring flags come from an
 * optional StateProvider, each with its own default.
 */
package com.teltetix.ezdisplay.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.view.GestureDetectorCompat;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.ConsoleMessage;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.teltetix.androidkit.ezcast.DeviceInfo;
import com.teltetix.ezdisplay.analytics.Tracker;
import com.teltetix.ezdisplay.helper.ReportIssueDialog;
import com.teltetix.ezdisplay.http.HttpRelayServer;
import com.teltetix.ezdisplay.jsbridge.JsBridgeDispatcher;
import com.teltetix.ezdisplay.jsbridge.JsBridgeManager;
import com.teltetix.ezdisplay.script.JavaScriptHelper;
import com.teltetix.ezdisplay.service.MediaPlayerWindow;
import com.teltetix.ezdisplay.util.AppUtils;
import com.teltetix.ezdisplay.util.StandbyStreamStarter;
import com.teltetix.ezdisplay.util.StringUtils;
import com.teltetix.ezdisplay.http.request.HttpRequestHelper;
import com.teltetix.ezdisplay.view.SketchView;
import com.teltetix.utils.IoUtils;
import com.teltetix.utils.Logger;
import com.teltetix.utils.NetworkUtils;
import com.teltetix.iezvu.EzCastManager;
import com.teltetix.iezvu.LocaleUtils;
import com.teltetix.iezvu.config.AppConfig;
import com.teltetix.iezvu.delegate.StateProvider;
import com.teltetix.iezvu.delegate.UrlHandler;
import com.teltetix.iezvu.demo.DemoDeviceInfo;
import com.teltetix.iezvu.helper.EzBoardHelper;
import com.teltetix.iezvu.streaming.session.StreamingSession;
import com.teltetix.iezvu.url.event.EventUrl;
import com.teltetix.iezvu.url.event.ezchannel.EzChannelAddEvent;
import com.android.browser.UrlUtils;
import com.optoma.hdcastpro.R;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own StateProvider: each flag query is forwarded to the injected stateProvider, or
 * falls back to a fixed default when none is set. The relay server created in onCreateView lives
 * until onDestroyView. The gesture detector built in onCreate is used by the touch overlay that
 * configureWebView installs.
 */
public class WebViewerFragment extends SketchFragment implements WifiDisplayFragment.Delegate, BackPressHandler, StateProvider {

    /**
     * Set from the device in onCreate. It is one of the three conditions onPageFinished checks
     * before it injects the video detector.
     */
    private boolean httpStreamingSupported = true;
    /**
     * Assigned in onAttach only when the hosting activity implements UrlHandler. While it is null,
     * event URLs are not diverted and fall through to the media and plain-link checks.
     */
    private UrlHandler urlHandler;
    /**
     * Filled by the openFileChooser overloads and answered, then cleared, by onActivityResult for
     * request code 1 below Lollipop.
     */
    private ValueCallback<Uri> uploadCallback; // legacy upload file callback

    /**
     * Filled by onShowFileChooser and answered, then cleared, by onActivityResult for request code
     * 100 on Lollipop and later.
     */
    public ValueCallback<Uri[]> filePathCallback;

    /**
     * Receives the WebView history in onDestroyView. When the view is rebuilt without a framework
     * bundle and this is non-empty, the history is restored from it instead of loading the default
     * URL again.
     */
    private Bundle savedWebState = new Bundle();
	private WebView webView;
	/**
	 * True from the first onScroll of a gesture until the overlay sees ACTION_UP. During that
	 * window mirroring is paused and the WebView runs without a hardware or software layer.
	 */
	private boolean scrolling = false;
	private JavaScriptHelper scriptHelper = new JavaScriptHelper(); 
	/**
	 * Created in onCreateView and nulled in onDestroyView. injectVideoDetector does nothing while
	 * it is null.
	 */
	private HttpRelayServer relayServer = null;
	/**
	 * Holds the script picked by the most recent injectVideoDetector call. The getAppInfo bridge
	 * handler reads a protocol version out of it.
	 */
	private String aiurScript = null;
	/**
	 * Set on every page start and cleared only when the detector is actually injected. A load that
	 * fails the injection conditions leaves it set.
	 */
	private boolean pendingVideoInjection = false;
	private GestureDetectorCompat gestureDetector;
    private View navBar;
    private View exitFullScreenButton;
    private View exitToMainLayout;
	private RelativeLayout bufferingIndicator;
    private ProgressBar progressBar;
    private EditText urlText;
    private ImageView reloadButton;
    private ImageView faviconView;
    private MenuItem backMenuItem;
    private MenuItem forwardMenuItem;
	/**
	 * Tracks whether a page is loading: true between onPageStarted and onPageFinished. The reload
	 * button uses it to choose between stopping and reloading.
	 */
	private boolean pageLoading = false;
	/**
	 * Read from the fragment arguments only on a fresh load of the default page. When it is
	 * non-null, the default URL gets it appended, sketching is disabled, a role listener is
	 * registered, the proxy script is injected after every load, and the WebView uses a software
	 * layer while mirroring is allowed.
	 */
	private String ezboardInfo;

    /**
     * Optional source of the layout and mirroring flags. When it is null, each StateProvider
     * method below returns its own default.
     */
    private StateProvider stateProvider;

    public void setStateProvider(StateProvider stateProvider) {
        this.stateProvider = stateProvider;
    }

    /**
     * One chrome client instance, shared by configureWebView and the file-chooser callbacks, both
     * of which reach back into this fragment's fields.
     */
    private final WebChromeClient webClient = new CustomWebClient();
    private View sketchMenuView;

    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setDelegate(this);
		// Cached once per fragment. The page-finished check reads this field rather than asking
		// the device again.
		httpStreamingSupported = getDeviceInfo().supportsHttpStreaming();
		// Every callback returns false. The touch overlay ignores the detector's result anyway and
		// always passes the event on to the WebView.
		gestureDetector = new GestureDetectorCompat(getActivity(), new GestureDetector.OnGestureListener() {
			
			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				return false;
			}
			
			@Override
			public void onShowPress(MotionEvent e) {
			}
			
			// The first scroll of a gesture pauses mirroring and drops the WebView layer. The
			// touch overlay undoes both on ACTION_UP. distanceY is the previous Y minus the
			// current Y, so it is positive while the finger moves up, and then the chrome and nav
			// bar are hidden.
			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2,
	                float distanceX, float distanceY) {
				if (!scrolling) {
					scrolling = true;
					if (isMirrorEnabled()) {
						mirrorController.pause();
						webView.setLayerType(View.LAYER_TYPE_NONE, null);
					}
				}
				Logger.debug("WebviewerFragment", "onScroll:"+distanceY);
				if (distanceY > 0) {
				  hideChrome();
				  hideNavBar();
				}
			  return false;
			}
			
			@Override
			public void onLongPress(MotionEvent e) {
			}
			
			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			                float velocityY) {
				Logger.debug("WebviewerFragment", "onFling:"+velocityY);
			  if (velocityY > 400 && velocityY < 10000) {
			    showChrome();
			    showNavBar();
			  }
			  return false;
			}
			
			@Override
			public boolean onDown(MotionEvent e) {
				return false;
			}
		});
	}

	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
		// The relay server is started before the WebView begins its first load, because the video
		// detector built in onPageFinished needs the server's URL.
		initRelayServer();

		initReloadButton(view);

        initUrlBar(view);

        configureWebView(view, savedInstanceState);

        progressBar = (ProgressBar)view.findViewById(R.id.progress_bar);
		bufferingIndicator = (RelativeLayout)view.findViewById(R.id.buffering_indicator);

        exitFullScreenButton = view.findViewById(R.id.button_exit_full_screen);
        // Brings the action bar and nav bar back after scrolling has hidden them.
        exitFullScreenButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.trackEvent("Web", "Exit fullscreen", null);
                showChrome();
                showNavBar();
            }
        });

        exitToMainLayout = view.findViewById(R.id.linearlayout_exit_to_main);
        exitToMainLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skips finishing when the fragment has already been detached and getActivity()
                // would be null.
                if (isAdded()) {
                    getActivity().finish();
                }
            }
        });
        // A long press arms dragging. The new touch listener returns true, so the rest of the
        // gesture, including ACTION_UP, is consumed there and never reaches the view's own click
        // handling. That keeps the release from also finishing the activity.
        exitToMainLayout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                exitToMainLayout.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent me) {
                        if (me.getAction() == MotionEvent.ACTION_MOVE) {
                            if (moveIsInsideActivity(v, me)) {
                                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(v.getWidth(), v.getHeight());
                                // Centres the view horizontally under the finger and puts its
                                // bottom edge at the finger. With a 200x80 view at raw point (500,
                                // 900), the margins become left 400 and top 820.
                                layoutParams.leftMargin = (int) (me.getRawX() - v.getWidth() / 2);
                                layoutParams.topMargin = (int) (me.getRawY() - v.getHeight());
                                v.setLayoutParams(layoutParams);
                            }
                        } else if (me.getAction() == MotionEvent.ACTION_UP) {
                            //clean up movement listener
                            exitToMainLayout.setOnTouchListener(null);
                        }
                        return true;
                    }


                        // Checks only the right and bottom edges against the display size, using
                        // half the view's size as slack. On a 1080x1920 screen with a 200x80 view,
                        // raw X must be below 980 and raw Y below 1880. Returns false when
                        // detached.
                        private boolean moveIsInsideActivity(View v, MotionEvent me) {
                            boolean isInside = false;
                            if (isAdded()) {
                                DisplayMetrics metrics = new DisplayMetrics();
                                getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
                                int screenHeight = metrics.heightPixels;
                                int screenWidth = metrics.widthPixels;
                                if (me.getRawX() + v.getWidth() / 2 < screenWidth && me.getRawY() + v.getHeight() / 2 < screenHeight) {
                                    isInside = true;
                                }
                            }

                            return isInside;
                        }
                    }

                );
                return false;
            }
        });

        navBar = view.findViewById(R.id.nav_bar);
        if (isExitButtonEnabled()) {
            exitToMainLayout.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE, so the button keeps its place in the layout and can
            // later be shown by hideChrome.
            exitToMainLayout.setVisibility(View.INVISIBLE);
        }

		if (!isNavBarEnabled()) {
			navBar.setVisibility(View.GONE);
		}

        // Full screen and immersive mode hide the nav bar even when isNavBarEnabled is true.
        if (isFullScreen() || isImmersiveMode()) {
            if (getActivity().getActionBar() != null) {
                getActivity().getActionBar().hide();
            }
            navBar.setVisibility(View.GONE);
        }
        if (!isActionBarEnabled() && getActivity().getActionBar() != null) {
            getActivity().getActionBar().hide();
        }

        return view;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Any other activity leaves urlHandler null, so event URLs are not intercepted.
		if (activity instanceof UrlHandler) {
            urlHandler = (UrlHandler) activity;
        }
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// Resumes WebView timers and rendering, which onStop paused.
		webView.onResume();
		if (isMirrorEnabled()) {
			// An EzBoard session resets the helper before mirroring starts again. In every other
			// case the mirror starts directly.
			if (ezboardInfo != null && isMirrorAllowed()) {
				restartMirror();
			} else {
				startMirror();
			}
		}
	}
    
	private void restartMirror() {
		EzBoardHelper helper = EzBoardHelper.getInstance();
		// With no EzBoardHelper instance, no mirror is started at all on this path.
		if (helper != null) {
			helper.reset();
			startMirror();
		}
	}


	@Override
	public void onStop() {
		pauseWebViewer();
		super.onStop();
	}

	private void pauseWebViewer() {
		webView.onPause();
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The menu is inflated only when not in full screen and the action bar is enabled.
        // Otherwise the back and forward items stay null, and updateNavButtons skips them.
        if (!isFullScreen() && isActionBarEnabled()) {
            inflater.inflate(R.menu.web_viewer, menu);
            backMenuItem = menu.findItem(R.id.back);
            backMenuItem.setEnabled(false);
            forwardMenuItem = menu.findItem(R.id.forward);
            forwardMenuItem.setEnabled(false);
			String category = this.getArguments().getString("com.teltetix.MediaPlayerWindow.category");
			// Adding to a channel is hidden when channels are off, or when the page was itself
			// opened from the ezchannel category.
			if (!isEzChannelEnabled() || category.equals("ezchannel")) {
				MenuItem addToChannelItem = menu.findItem(R.id.add_to_channel);
				addToChannelItem.setVisible(false);
			}
			if (!isBookmarkEnabled()) {
				MenuItem addToFavoritesItem = menu.findItem(R.id.add_to_favorites);
				addToFavoritesItem.setVisible(false);
			}
        }

		// Runs even when this fragment inflated nothing, because updateVideoQualityItem accepts a
		// null item.
		updateVideoQualityItem(menu.findItem(R.id.toggle_video_quality));
		super.onCreateOptionsMenu(menu, inflater);
	}
	
	private boolean isEzChannelEnabled() {
        // True when either the stored preference (default false) or the app configuration enables
        // channels.
        return PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean("com.teltetix.iezvu.support_ezchannel", false) || (AppConfig.isEzChannelSupported());
	}
	
	private boolean isBookmarkEnabled() {
        return PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean("com.teltetix.iezvu.support_bookmark", true);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Flips the stored HQ preference, refreshes the icon, then re-injects the detector so the
		// page picks up a script chosen under the new setting.
		if (item.getItemId() == R.id.toggle_video_quality) {
			boolean checked = item.isChecked();
			if (checked) {
                Tracker.trackEvent("Web", "Disable HQ", null);
			} else {
                Tracker.trackEvent("Web", "Enable HQ", null);
			}
			setVideoQuality(!checked);
			updateVideoQualityItem(item);
			injectVideoDetector();
			return true;
		} else if (item.getItemId() == R.id.report_cant_play) {
            Tracker.trackEvent("Web", "Report can't play", null);
			String url = webView.getUrl();
			String title = webView.getTitle();
			ReportIssueDialog rd = new ReportIssueDialog(getActivity(), title, url, getDeviceInfo());
			rd.show();
			return true;
		} else if (R.id.add_to_favorites == item.getItemId()) {
            addBookmark(webView.getTitle(), webView.getUrl());
            Tracker.trackEvent("Web", "Add bookmark", webView.getUrl());
            return true;
        } else if (R.id.add_to_channel == item.getItemId()) {
            EzChannelAddEvent ezChannelAdd = new EzChannelAddEvent(getActivity());
            Bundle b = new Bundle();
            b.putString("com.teltetix.iezvu.url.event.ezchannel.ezchanneladd.name", webView.getTitle());
            b.putString("com.teltetix.iezvu.url.event.ezchannel.ezchanneladd.url", webView.getUrl());
            b.putString("com.teltetix.iezvu.url.event.ezchannel.ezchanneladd.from", "web");
            b.putString("com.teltetix.iezvu.url.event.ezchannel.ezchanneladd.type", "html");
            ezChannelAdd.execute(b);
            return true;
        } else if (R.id.toggle_mirror == item.getItemId()) {
			toggleMirror();
			return true;
		} else if (R.id.back == item.getItemId()) {
            goBackPage();
        } else if (R.id.forward == item.getItemId()) {
            goForwardPage();
        } else if (R.id.menu_sketch == item.getItemId()) {
	        // The sketch item opens through its action view's own click handler.
	        item.getActionView().performClick();
	        return true;
        }
		return false;
	}


	/**
	 * Turning mirroring off also starts standby streaming. The new state is persisted only for the
	 * categories that saveMirrorStatus records.
	 */
	private void toggleMirror() {
		if (!isMirrorEnabled()) {
			startMirror();
			saveMirrorStatus(true);
		} else {
			stopMirror();
			StandbyStreamStarter.startStandbyStreaming(getActivity());
			saveMirrorStatus(false);
		}
	}
	
	/**
	 * web, cloud_video and ezchannel read the key "<category>_mirrorstatus" and default to
	 * isMirrorOnByDefault. ezboard and airdisk always return true. Any other category, including a
	 * missing one, returns false. With no stateProvider and nothing saved, "web" gives true.
	 */
	private boolean isMirrorEnabled() {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
		boolean mirrorEnabled = false;
		String category = this.getArguments().getString("com.teltetix.MediaPlayerWindow.category");
		if ("web".equals(category)) {
			mirrorEnabled = sp.getBoolean(category+"_mirrorstatus", isMirrorOnByDefault());
		} else if ("cloud_video".equals(category)) {
			mirrorEnabled = sp.getBoolean(category+"_mirrorstatus", isMirrorOnByDefault());
		} else if ("ezchannel".equals(category)) {
			mirrorEnabled = sp.getBoolean(category+"_mirrorstatus", isMirrorOnByDefault());
		} else if ("ezboard".equals(category)) {
			mirrorEnabled = true;
		} else if ("airdisk".equals(category)) {
			mirrorEnabled = true;
		}
		return mirrorEnabled;
	}

	private void initReloadButton(View view) {
        reloadButton = (ImageView)view.findViewById(R.id.button_reload);
        // Stays disabled until the first onPageFinished enables it.
        reloadButton.setEnabled(false);
        reloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
				// While a page loads the button stops it; otherwise it reloads. onPageStarted and
				// onPageFinished swap the matching icons.
				if( pageLoading){ 
					stopPage();
				}else{
					reloadPage();
				}
            }
        });
	}

	private void initUrlBar(View view) {
        urlText = (EditText)view.findViewById(R.id.urlText);
        urlText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Handles the IME Go action and the hardware Enter key. smartUrlFilter turns the
                // text into a URL, or into a search using the template picked by country. A null
                // result leaves the page and the keyboard as they are. Either way the event counts
                // as handled.
                if (EditorInfo.IME_ACTION_GO == actionId ||
                        ((event != null) && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER))) {
                    webView.requestFocus();
                    Tracker.trackEvent("Web", "User edit URL", v.getText().toString());
                    String searchTemplate = isChinaLocale(getActivity())?"http://www.baidu.com/s?wd=%s":"http://www.google.com/m?q=%s";
                    String url = UrlUtils.smartUrlFilter(searchTemplate, v.getText().toString(), true);
                    if( url != null ){
                        webView.loadUrl(url);
                        InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(
                                Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    }
                    return true;
                }
                return false;
            }
        });
	}

    private boolean isChinaLocale(Context ctx) {
        // Uses the app's own country code when there is one, and otherwise the default locale's
        // country.
        String country = LocaleUtils.getCountryCode(ctx);
        if (country == null) {
            country = Locale.getDefault().getCountry();
        }
        return country.equalsIgnoreCase("CN");
    }
	
	/**
	 * Reads the boolean meta-data "html5.video" declared for this activity. Returns false when no
	 * meta-data is declared or the lookup fails. onPageFinished needs it to be true before it
	 * injects the video detector.
	 */
	private boolean hasHtml5VideoMetaData() {
		try {
			ActivityInfo ai;
			ai = getActivity().getPackageManager().getActivityInfo( getActivity().getComponentName(),
			        PackageManager.GET_META_DATA | PackageManager.GET_ACTIVITIES);
			if (ai.metaData != null) {
	            return ai.metaData.getBoolean("html5.video");
	        }
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
			
        return false;
	}
	
	@Override
	public void onLowMemory() {
		if (webView != null) {
			webView.freeMemory();
		}
	}
	
	private void initRelayServer() {
		startRelayServer();
	}

	private void startRelayServer() {
		// Each call creates and starts a new server bound to the application context.
		relayServer = new HttpRelayServer( getActivity().getApplicationContext());
		relayServer.start();
	}

	private void stopRelayServer() {
		// Nulling the field makes injectVideoDetector a no-op until a new server is started.
		relayServer.stop();
		relayServer = null;
	}
	
    private void setVideoQuality(boolean hqEnabled) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
        SharedPreferences.Editor spe = sp.edit();
        spe.putBoolean("AM_VIDEO_QUALITY_PREFERENCE", hqEnabled);
        // commit writes synchronously, so the updateVideoQualityItem call that follows already
        // reads the new value.
        spe.commit();
    }
    
	private void updateVideoQualityItem(MenuItem item) {
		if (item != null) {
			SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
			boolean hqEnabled = sp.getBoolean(
					"AM_VIDEO_QUALITY_PREFERENCE", true);
			item.setChecked(hqEnabled);
			if (hqEnabled) {
				item.setIcon(R.drawable.hq_enabled);
			} else {
				item.setIcon(R.drawable.hq_disabled);
			}
		}
	}

	/**
	 * The action bar and the floating exit button take turns: this method hides the button and
	 * hideChrome shows it, each only when the exit button is enabled.
	 */
	public void showChrome() {
		if (isActionBarEnabled()) {
			if (!isFullScreen() && getActivity() != null && getActivity().getActionBar() != null) {
				getActivity().getActionBar().show();
			}
		}
        if (isExitButtonEnabled()) {
            exitToMainLayout.setVisibility(View.INVISIBLE);
        }
	}

	public void hideChrome() {
		if (isActionBarEnabled()) {
			if (getActivity() != null && getActivity().getActionBar() != null) {
				getActivity().getActionBar().hide();
			}
		}
		if (isExitButtonEnabled()) {
			exitToMainLayout.setVisibility(View.VISIBLE);
		}
	}
	
	public void showNavBar() {
		// Full screen keeps the nav bar hidden. hideNavBar has no such check.
		if (isNavBarEnabled() && !isFullScreen()) {
			if (navBar != null) {
				navBar.setVisibility(View.VISIBLE);
			}
		}
	}

	public void hideNavBar() {
		if (isNavBarEnabled()) {
			if (navBar != null) {
				navBar.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * The page's script calls this method. The view change is posted to the UI thread, and nothing
	 * happens once the fragment is detached.
	 */
	@JavascriptInterface
	public void showProgressBar() {
		if (isAdded()) {
			getActivity().runOnUiThread(new Runnable() {
			  @Override
			  public void run() {
			    if (bufferingIndicator != null) {
			    	bufferingIndicator.setVisibility(View.VISIBLE);
			    }
			  }
			});
		}
	}

	@JavascriptInterface
	public void dismissProgressBar() {
		if (isAdded()) {
			getActivity().runOnUiThread(new Runnable() {
			  @Override
			  public void run() {
			    if (bufferingIndicator != null) {
			    	bufferingIndicator.setVisibility(View.INVISIBLE);
			    }
			  }
			});
		}
	}
	
	/**
	 * Does nothing outside an EzBoard session. Stops any capture in progress before finishing the
	 * activity.
	 */
	@JavascriptInterface
	public void endEZBoard(String reasons) {
		if (ezboardInfo == null) {
			return;
		}
		if (EzCastManager.getInstance().getStreamingSession().getMode() == StreamingSession.Mode.CAPTURE) {
			EzCastManager.getInstance().getStreamingSession().stopCapture();
		}
		getActivity().finish();
	}

	private void injectVideoDetector() {
		Logger.debug("WebviewerFragment", "injectJavaScriptToDetectVideoElement");
	    // The detector script is built around the relay server's URL, so it is skipped while no
	    // server is running.
	    if (relayServer != null) {
			aiurScript = scriptHelper.selectAiurScript(getActivity(), null);
			String proxyHtmlScript = scriptHelper.buildScript(getActivity(), relayServer.getUrl(), aiurScript);
			scriptHelper.evaluateScript(getActivity(), webView, proxyHtmlScript);
		}
	}

	private void injectEzBoardProxy() {
		Logger.debug("WebviewerFragment", "injectEZBoardProxyJavaScript");
	    try {
	    	evaluateScript(loadEzBoardProxyScript(getActivity()));
		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
		}
	}
	

	/**
	 * Returns an empty script when the raw resource cannot be read. The caller evaluates it
	 * anyway.
	 */
	private String loadEzBoardProxyScript(Context ctx) {
		String script = "";
		try {
			script = StringUtils.readStream(ctx.getResources().openRawResource(R.raw.ezboard_proxy));
		} catch (IOException e) {
			e.printStackTrace();
		}
		return script;
	}
	
	private void evaluateScript(String script) {
		if (webView != null) {
			// evaluateJavascript exists from KitKat on. Older versions run the script by loading a
			// javascript: URL.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				webView.evaluateJavascript(script, null);
			} else {
				webView.loadUrl("javascript:" + script);
			}
		}
	}

	/**
	 * Runs on a worker thread. Treats the "play" query parameter as the address of JSON metadata,
	 * fetches it, and scans video.videoReferences for the first entry whose playerType is "ios".
	 * That entry's url is played on the UI thread. Returns false when nothing matches, when the
	 * fragment is detached, or on network or JSON errors.
	 */
	private boolean tryOpenIosVideo(String targetUrl) {
		Uri uri = Uri.parse(targetUrl);
			if (uri != null) {
				URL vidDetail;
		        HttpURLConnection urlConnection = null;
		        try {
		            vidDetail = new URL(uri.getQueryParameter("play"));
		            urlConnection = (HttpURLConnection) vidDetail.openConnection();
		            ByteArrayOutputStream os = new ByteArrayOutputStream();
		            HttpRequestHelper.copyStream(urlConnection.getInputStream(), os);
		            JSONObject vidMeta = new JSONObject(os.toString());
		            JSONArray videoreferences = vidMeta.getJSONObject("video").getJSONArray("videoReferences");
		            for (int i = 0; i < videoreferences.length(); i++) {
		            	JSONObject ref = videoreferences.getJSONObject(i);
		            	if (ref.getString("playerType").equals("ios") && isAdded()) {
		            		final String videoUrl = ref.getString("url");
		            		// views may only be touched on the UI thread
		            		getActivity().runOnUiThread(new Runnable() {
		            			@Override
		            			public void run() {
		            				showChrome();
		            				showNavBar();
		            				playMedia(videoUrl, "", "", "", "", "");
		            			}
		            		});
		            		return true;
		            	}
		            }
				} catch (MalformedURLException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				} finally {
					if (urlConnection != null) {
						urlConnection.disconnect();
					}
				}
			}
		return false;
	}

	private void loadVideoUrlAsync(final String targetUrl) {
	    // The boolean result of tryOpenIosVideo is discarded, and a failure leaves the page
	    // unchanged.
	    Thread t = new Thread(new Runnable() {
	      @Override
	      public void run() {
	    	  tryOpenIosVideo(targetUrl);
	      }
	    });
	    t.start();		
	}
	
	private void showToast(final String text) {
		// The toast is posted to the UI thread, so callers on any thread can use it. It is skipped
		// once the fragment is detached.
		if (isAdded()) {
		    getActivity().runOnUiThread(new Runnable() {
		      @Override
		      public void run() {
					Toast toast = Toast.makeText(getActivity(), text, Toast.LENGTH_LONG);
					toast.show();
		      }
		    });
		}
	}
	
	private void addBookmark(final String targetTitle, String targetUrl) {
		try {
			// Title and URL are URL-encoded. A null value is sent as the literal text "error".
			String enTitle = (targetTitle != null ?
							URLEncoder.encode(targetTitle, "UTF-8"): "error");
			String enUrl = (targetUrl != null ?
							URLEncoder.encode(targetUrl, "UTF-8"): "error");
			String urlString = "http://cloud.service.example/cloud/api/bookmark/add/?app_id="+URLEncoder.encode(NetworkUtils.getAppId(getActivity()),"UTF-8")+"&category=1&name="+enTitle+"&link="+enUrl;
			com.koushikdutta.async.http.AsyncHttpClient.getDefaultInstance().executeJSONObject(new com.koushikdutta.async.http.AsyncHttpGet(urlString), new com.koushikdutta.async.http.AsyncHttpClient.JSONObjectCallback() {
				
				@Override
				public void onCompleted(Exception e, com.koushikdutta.async.http.AsyncHttpResponse response, JSONObject result) {
					// The response arrives later on the client's thread, so the fragment may be
					// gone by then.
					if (isAdded()) {
						Resources res = getResources();
						// The single-pass loop lets a JSON parse failure be stored in e and break
						// out, so the shared failure toast below covers both network and parse
						// errors.
						do {
							if (e == null) {
								try {
									if (result.getBoolean("status")) {
										showToast(String.format(res.getString(R.string.message_add_to_bookmark), targetTitle));
									} else {
										showToast(String.format(res.getString(R.string.message_add_to_bookmark_failed), targetTitle));
									}
								} catch (JSONException e1) {
									e1.printStackTrace();
									e = e1;
									break;
								}
							}
						} while(false);
						if (e != null) {
							showToast(String.format(res.getString(R.string.message_add_to_bookmark_failed), targetTitle));
						}
					}
				}
			});
		} catch (UnsupportedEncodingException e2) {
			e2.printStackTrace();
		}
	}

	private boolean isAdUrl(String url) {
		if (url != null) {
			List<String> adHosts = getAdHosts();
			for (String h: adHosts) {
				// A plain substring test on "//" plus the host. It matches a host right after the
				// scheme, but also the same text anywhere else, such as inside a query string.
				if (url.indexOf(h) >= 0) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Builds a new list on every call. It is called once for each overridden navigation.
	 */
	private List<String> getAdHosts() {
		ArrayList<String> hosts = new ArrayList<String>();
		hosts.add("//www.adcash.com");
		hosts.add("//ziflx.trackvoluum.com");
		hosts.add("//defend-android.com");
		hosts.add("//yepwin.com");
		hosts.add("//onclickads.net");
		hosts.add("//admin.appnext.com");
		
		return hosts;
	}

	private void reloadPage() {
		if (webView != null) {
			webView.reload();
		}
	}

	private void stopPage() {
		if (webView != null) {
			webView.stopLoading();
		}
	}

	private void goForwardPage() {
		if (webView != null && webView.canGoForward()) {
			Tracker.trackEvent("Web", "Go foward", null);
			webView.goForward();
		}
	}

	/**
	 * Reports whether history navigation happened, so handleBackPressed can fall through when
	 * there is no history.
	 */
	private boolean goBackPage() {
		if (webView != null && webView.canGoBack()) {
			Tracker.trackEvent("Web", "Go back", null);
			webView.goBack();
			return true;
		}
		return false;
	}
	
	/**
	 * Checks run in this order: an open sketch is left to other handlers, a visible sketch menu is
	 * closed, a visible buffering indicator is dismissed and the page reloaded, then WebView
	 * history is tried. Returning false lets the activity handle the key.
	 */
	@Override
	public boolean handleBackPressed() {
		if (isSketchShowing()) {
			return false;
		} else if (sketchMenuView != null && sketchMenuView.getVisibility() == View.VISIBLE) {
            sketchMenuView.setVisibility(View.GONE);
			return true;
		} else if (bufferingIndicator.getVisibility() == View.VISIBLE) {
			dismissProgressBar();
			reloadPage();
			return true;
		} else if (goBackPage()) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.web_viewer;
	}

    /**
     * Runs on page start, page finish and history updates. The menu items are null until
     * onCreateOptionsMenu has inflated them.
     */
    private void updateNavButtons() {
        if (webView != null) {
            if (backMenuItem != null) {
                backMenuItem.setEnabled(webView.canGoBack());
                backMenuItem.setIcon(webView.canGoBack() ? R.drawable.ic_back_holo_dark : R.drawable.ic_back_disabled_holo_dark);
            }
            if (forwardMenuItem != null) {
                forwardMenuItem.setEnabled(webView.canGoForward());
                forwardMenuItem.setIcon(webView.canGoForward() ? R.drawable.ic_forward_holo_dark : R.drawable.ic_forward_disabled_holo_dark);
            }
        }

    }

    /**
     * Stores the WebView's default agent with "/ezcast" appended. The WebView itself is then given
     * a fixed agent string, which also ends in "/ezcast".
     */
    private void setUserAgent(String userAgent) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getActivity());
        SharedPreferences.Editor spe = sharedPref.edit();

        spe.putString("com.teltetix.ezdisplay.user_agent", userAgent);
        spe.commit();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (webView != null) {
            // Saves history before teardown, so the next onCreateView can restore it from
            // savedWebState.
            webView.saveState(savedWebState);
            webView.freeMemory();
            webView.stopLoading();
            // Blank content and detached clients stop later callbacks from touching views that are
            // being torn down.
            webView.loadData("", "text/html", "utf-8");

            webView.setWebChromeClient(null);
            webView.setWebViewClient(null);

            stopRelayServer();
			clearHelperCallback();
        }
        // With navBar null, showNavBar and hideNavBar do nothing until the view is rebuilt.
        navBar = null;
    }

	private void clearHelperCallback() {
		EzBoardHelper helper = EzBoardHelper.getInstance();
		if (helper != null) {
			helper.setRoleListener(null);
		}
	}

	@Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // On Lollipop and later only request 100 is handled here; below Lollipop only request 1.
        // Any other combination goes to the base class.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (requestCode == 100) {
                if (filePathCallback == null) {
                    return;
                }
                // parseResult gives null for a cancelled pick. The callback still receives it, so
                // the page's file input is released.
                Uri[] results = WebChromeClient.FileChooserParams.parseResult(resultCode, intent);
                filePathCallback.onReceiveValue(results);
                filePathCallback = null;
                return;
            }
        } else if (requestCode == 1) {
            if (uploadCallback != null) {
                Uri result = null;
                if (intent != null && resultCode == Activity.RESULT_OK) {
                    result = intent.getData();
                }
                // A content URI is turned into a file URI when IoUtils can resolve a path. A
                // cancelled pick delivers null.
                if (result != null) {
                    String path = IoUtils.getPath(getActivity(), result);

                    if (path != null) {
                        File f = new File(path);
                        result = Uri.fromFile(f);
                    }
                }
                uploadCallback.onReceiveValue(result);
                uploadCallback = null;
            }
            return;
        }

        super.onActivityResult(requestCode, resultCode, intent);
    }

	@Override
    public boolean isFullScreen() {
		return stateProvider != null ? stateProvider.isFullScreen() : false;
	}

	@Override
    public boolean isImmersiveMode() {
		return stateProvider != null ? stateProvider.isImmersiveMode() : false;
	}

	@Override
    public boolean isMirrorOnByDefault() {
		// Defaults without a provider: full screen, immersive mode and the exit button are off;
		// mirror-on-by-default, mirror allowed, nav bar and action bar are on.
		return stateProvider != null ? stateProvider.isMirrorOnByDefault() : true;
	}

	@Override
    public boolean isMirrorAllowed() {
		return stateProvider != null ? stateProvider.isMirrorAllowed() : true;
	}

	@Override
    public boolean isNavBarEnabled() {
		return stateProvider != null ? stateProvider.isNavBarEnabled() : true;
	}

	@Override
    public boolean isActionBarEnabled() {
		return stateProvider != null ? stateProvider.isActionBarEnabled() : true;
	}
	
	@Override
	public boolean isExitButtonEnabled() {
		return stateProvider != null ? stateProvider.isExitButtonEnabled() : false;
	}

	@Override
	public boolean canStartMirror() {
		return isMirrorAllowed();
	}

	@Override
	public boolean canPauseMirror() {
		// Mirroring may always be paused; the scroll handler depends on this.
		return true;
	}

	@SuppressLint({ "SetJavaScriptEnabled", "NewApi" })
	private void configureWebView(View root, Bundle savedInstanceState) {
		webView = (WebView) root.findViewById(R.id.webView);
		final RelativeLayout webTouch = (RelativeLayout) root.findViewById(R.id.web_touch);
		final WebSettings settings = webView.getSettings();
		// JavaScript, DOM storage and zoom are on, with the on-screen zoom controls hidden, and
		// multiple windows are off.
		settings.setSavePassword(false);
		settings.setSupportMultipleWindows(false);

		settings.setSupportZoom(true);
		settings.setBuiltInZoomControls(true);
		settings.setDisplayZoomControls(false);
		settings.setUseWideViewPort(true);
		settings.setJavaScriptEnabled(true);
		// Mixed-content modes and per-WebView third-party cookie control exist only from Lollipop
		// on.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
			CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
		}
        setUserAgent(settings.getUserAgentString() + "/ezcast");
		settings.setUserAgentString("Mozilla/5.0 (Linux; U; Android 4.2; Ezcast Build/KOT49H) AppleWebKit/537.36 (KHTML, like Gecko) Version/4.0 Mobile Safari/537.36" + "/ezcast");
		webView.setWebChromeClient(webClient);
		settings.setDomStorageEnabled(true);
		faviconView = (ImageView)root.findViewById(R.id.favicon_image_view);

        webView.setWebViewClient(new WebViewClient() {

            // Returning true stops the WebView from loading the URL itself. The checks run in
            // order, and the first match wins: store links, mailto, ad hosts, event URLs, then
            // media and video-site links.
            @Override
            public boolean shouldOverrideUrlLoading(final WebView view, String url) {
                Logger.debug("WebviewerFragment", "shouldOverrideUrlLoading:" + url);
                boolean result = false;
                Uri uiUrl = Uri.parse(url);
                final Activity activity = (Activity)view.getContext();

                if (uiUrl.getScheme().equals("market")
                        || url.indexOf("play.google.com/store/apps/details?id=") >= 0) {
                    // Let Google Play handle market:// urls.
                    String playUrl =
                            "market://details?id=" + url.substring(url.indexOf("id=") + 3);

                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    try {
                        intent.setData(Uri.parse(playUrl));
                        activity.startActivity(intent);
                        result = true;
                    } catch (ActivityNotFoundException e) {
                        intent.setData(Uri.parse("http://play.google.com/store/apps/details?id=" + url.substring(url.indexOf("id=") + 3)));
                        activity.startActivity(intent);
                        result = true;
                    }
                } else if (uiUrl.getScheme().toLowerCase().startsWith("mailto")) {
                    // handle mailto url
                    Intent intent = new Intent(Intent.ACTION_VIEW, uiUrl);
                    activity.startActivity(intent);
                    result = true;
                } else if (isAdUrl(url)) {
                    // Ad URLs are swallowed: no load, no other action.
                    result = true;
                } else if (urlHandler != null && EventUrl.isEventUrl(url)) {
                    // The handler's own result decides whether the WebView still loads the URL.
                    result = urlHandler.handleUrl(url);
                } else {
                    try {
                        URI uri = new URI(url);
                        // Chooses the media path when the path's file extension is one the media
                        // player supports. The navigation is cancelled right away, before the
                        // content type is known. If the probe then finds HTML, nothing happens and
                        // the current page stays.
                        if (uri.getPath() != null && MediaPlayerWindow.isSupportedMedia(
                                IoUtils.getFileExtension(uri.getPath()), true)) {
                            checkContentType(url);
                            result = true;
                        } else if (url.startsWith("svtplay://")) {
                            loadVideoUrlAsync(url);
                            result = true;
                        } else {
                            // An http link to this host's "/app/android" path with a play= query
                            // is rewritten to the custom scheme, keeping host, path, query and
                            // fragment, so tryOpenIosVideo can read the play parameter from it.
                            if( uri.getHost()!=null && uri.getPath()!=null && uri.getQuery()!=null){
                                if( uri.getHost().endsWith("svtplay.se") && uri.getPath().equals("/app/android") && uri.getQuery().contains("play=")){
                                    URI svtPlayerUri = new URI("svtplay", uri.getUserInfo(), uri.getHost(), uri.getPort(), uri.getPath(), uri.getQuery(), uri.getFragment());
                                    loadVideoUrlAsync(svtPlayerUri.toString());
                                    result = true;
                                }

                            }
                        }
                    } catch (URISyntaxException e) {
                        e.printStackTrace();
                    }

                }
                return result;
            }

            // Anything whose Content-Type is missing or lacks "text/html" is played as media.
            // "video/mp4" plays, while "text/html; charset=utf-8" does not.
            private void checkContentType(final String targetUrl) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        HttpURLConnection urlConnection = null;
                        try {
                            URL urlm = new URL(targetUrl);
                            urlConnection = (HttpURLConnection) urlm.openConnection();
                            urlConnection.setRequestMethod("GET");
                            String contentType = urlConnection.getHeaderField("Content-Type");
                            if (contentType == null || !contentType.contains("text/html")) {
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        showChrome();
                                        showNavBar();
                                        playMedia(targetUrl, "", "", "", "", "");
                                    }
                                });
                            }
                        } catch (MalformedURLException e) {
                            Logger.error("WebviewerFragment", "" + e);

                        } catch (IOException e) {
                            Logger.error("WebviewerFragment", "" + e);
                        } catch (Exception e) {
                            Logger.error("WebviewerFragment", "" + e);
                        } finally {
                            if (urlConnection != null) {
                                urlConnection.disconnect();
                            }
                        }
                    }
                }).start();
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                Logger.debug("WebviewerFragment", "onPageStarted: " + url);
				Tracker.trackEvent("Web", "WebUrl", url);
                try {
                    // Host tracking is best effort; a URL that java.net.URL cannot parse is
                    // skipped silently.
                    URL webUrl = new URL(url);
                    Tracker.trackEvent("Web", "Domain", webUrl.getHost());
                } catch (Throwable e) {}
				urlText.setText(url);
                progressBar.setVisibility(View.VISIBLE);
                if( favicon!=null ) {
                    faviconView.setImageBitmap(favicon);
                } else {
                    // Pages without a favicon show the launcher icon until onReceivedIcon supplies
                    // one.
                    faviconView.setImageResource(R.drawable.ic_launcher);
                }
                reloadButton.setImageResource(R.drawable.ic_stop_holo_dark);
                reloadButton.invalidate();
				pageLoading = true;
                updateNavButtons();
				// Arms a single video-detector injection for this load, to be used in
				// onPageFinished.
				pendingVideoInjection = true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                Logger.debug("WebviewerFragment", "onPageFinished: " + url);
                progressBar.setVisibility(View.INVISIBLE);
                reloadButton.setEnabled(true);
                reloadButton.setImageResource(R.drawable.ic_refresh_holo_dark);

                pageLoading = false;
				updateNavButtons();

				// The EzBoard proxy script is injected after every finished load, not just the
				// first one.
				if (ezboardInfo != null) {
					injectEzBoardProxy();
				}

				// The detector is injected only when all of these hold: a load is pending, HTTP
				// streaming is supported or there is no device info, and the activity declares the
				// html5.video meta-data.
				if (pendingVideoInjection 
						&& (httpStreamingSupported||getDeviceInfo()==null)
						&& hasHtml5VideoMetaData()) {
					injectVideoDetector();
					pendingVideoInjection = false;
				}
            }

            @Override
            public void doUpdateVisitedHistory (WebView view, String url, boolean isReload) {
                updateNavButtons();
            }

            @Override
            public void onLoadResource(WebView view, String url) {
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                Logger.debug("WebviewerFragment", "shouldInterceptRequest:" + url);
                // These exact script and tracking URLs are answered locally with a one-line stub
                // script instead of being fetched. Returning null lets every other request load
                // normally.
                if ( url.equalsIgnoreCase("http://connect.qq.com/widget/loader/loader.js")
                        || url.startsWith("http://dwtracking.sdo.com/ku6.gif")
                        || url.startsWith("http://m.ku6.com/statics/js/jquery.min.map")
                        || url.startsWith("http://main.gslb.ku6.com/s")
                        || url.startsWith("http://m.ku6.com/api.php?op=follow_favorite")) {
                    WebResourceResponse response = new WebResourceResponse(
                            "text/javascript",      // 需要替换的mine type
                            "UTF-8",                  // 编码格式
                            new ByteArrayInputStream("var WTF;".getBytes())
                    );
                    return response;
                } else {
                    return  null;
                }
            }

            @Override
            public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
                Logger.debug("WebviewerFragment", "shouldOverrideKeyEvent:" + event);
                return false;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                Logger.error("WebviewerFragment", "onReceivedError: code=" + errorCode + ", description=" + description + ", failingUrl =" + failingUrl);
            }
        });

// The framework bundle takes priority. Otherwise an empty savedWebState means a fresh load of the
// default URL, and a non-empty one is restored, since it was kept by this same instance across
// view recreation.
if (savedInstanceState != null) {
    webView.restoreState(savedInstanceState);
} else if (savedWebState.size() == 0) {
    String defaultUrl = getDefaultUrl();
    ezboardInfo = this.getArguments().getString("ezboardinfo");
    if (ezboardInfo != null) {
        registerRoleListener();
        // Appended with no separator: default URL "X" plus info "Y" loads "XY".
        defaultUrl += ezboardInfo;
        // A listener whose isSketchEnabled returns false turns sketching off for EzBoard sessions.
        setSketchListener(new SketchFragment.SketchListener() {
            @Override
            public void onSketchViewCreated(SketchView sketchView) {

            }

            @Override
            public void onSketchClosed() {

            }

            @Override
            public boolean isSketchEnabled() {
                return false;
            }
        });
    }
    webView.loadUrl(defaultUrl);
} else {
    webView.restoreState(savedWebState);
}

		// The same object is exposed under two script names. Pages can reach only its
		// @JavascriptInterface methods: the two progress methods and endEZBoard.
		webView.addJavascriptInterface(this, "injectedObject");
		webView.addJavascriptInterface(this, "EZBoardProxy");
		registerJsBridge(getActivity(), webView);

        // EzBoard sessions with mirroring allowed render in software; every other case uses no
        // layer.
        if (ezboardInfo != null && isMirrorAllowed()) {
            webView.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);
        } else {
            webView.setLayerType(WebView.LAYER_TYPE_NONE, null);
        }
		webTouch.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// The gesture detector, and with it the scroll and fling chrome toggling, runs
				// only above Jelly Bean. Events still reach the WebView on every version.
				if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
					gestureDetector.onTouchEvent(event);
				}					
				// At the end of a scroll, mirroring resumes when it is enabled and allowed, and an
				// EzBoard session gets its software layer back. Otherwise the WebView stays
				// without a layer.
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (scrolling) {
						scrolling = false;
						if (isMirrorEnabled() && isMirrorAllowed()) {
							if (ezboardInfo != null) {
								webView.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);
							}
							mirrorController.resume();
						} else {
							webView.setLayerType(WebView.LAYER_TYPE_NONE, null);
						}
					}
				}
				// Events are passed to the WebView by hand, and the method returns false, so the
				// overlay can watch gestures without taking them from the views below.
				webView.onTouchEvent(event);
				return false;
			}
		});
	}

	private void registerRoleListener() {
		EzBoardHelper helper = EzBoardHelper.getInstance();
		if ( helper!=null){
			helper.setRoleListener(new EzBoardHelper.RoleListener(){
				@Override
				public void onRoleChanged(String role) {
					Logger.debug("WebviewerFragment", "roleDidChange:" + role);
					// Only a change to the "host" role is forwarded to the page. The role text is
					// placed inside single quotes in the script call.
					if (role.equals("host")) {
						evaluateScript("EZBoardJSObject.handleAppRoleChanged('" + role + "')");
					}
				}
			});
		}
	}

	private String getDefaultUrl() {
		// Uses the "default_url" argument when given, and otherwise the default page string
		// resource.
		return this.getArguments().getString("default_url", getString(R.string.default_web_page));
	}
	
	/**
	 * Expects JSON such as {"start_index":1,"playlist":[...]}; start_index 1 selects the second
	 * item. Each item supplies url, title, image, and page, falling back to src for page. A parse
	 * error or out-of-range index is caught: the player still starts, with "playlist" as the URL
	 * and empty strings. The full JSON goes to the player along with the item.
	 */
	private void playPlaylist(String playlist) {
		dismissProgressBar();
		String mediaUrl = "playlist";
		String title = "";
		String thumbnail = "";
		String page = "";
		try {
			JSONObject json = new JSONObject(playlist);
			int index = json.optInt("start_index", 0);
			JSONArray items = json.getJSONArray("playlist");
			JSONObject playitem = items.getJSONObject(index);
			mediaUrl = playitem.optString("url", "playlist");
			title = playitem.optString("title", "");
			thumbnail = playitem.optString("image", "");
			page = playitem.optString("page", "");
			if (page.isEmpty()) {
				page = playitem.optString("src", "");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		Bundle bundle = new Bundle();
		Bundle webInfoBundle = new Bundle();
		webInfoBundle.putString("com.teltetix.iezvu.urldivertinfoclass.video_url", mediaUrl);
		webInfoBundle.putString("com.teltetix.remote.webUrl", page);
		webInfoBundle.putString("com.teltetix.MediaPlayerWindow.title", title);
		webInfoBundle.putString("com.teltetix.MediaPlayerWindow.thumbnail", thumbnail);
		bundle.putParcelable("com.teltetix.iezvu.urldivertinfoclass.web_video_bundle_item_key", webInfoBundle);
		bundle.putString("com.teltetix.MediaPlayerWindow.category", this.getArguments().getString("com.teltetix.MediaPlayerWindow.category"));
		bundle.putLong("total_duration", -1);
		bundle.putLong("current_time", 0);
		bundle.putString("media_url", "playlist");
		
		bundle.putString("com.teltetix.iezvu.urldivertinfoclass.playlist_bundle_item_key", playlist);
		bundle.putBoolean("autoplay", true);
		bundle.putBoolean("show_open_file_menu_item", false);
		bundle.putString("subtitle_path", "");
		bundle.putBoolean("com.teltetix.MediaPlayerWindow.show_previous_next", true);
		bundle.putInt("starting_image_res_id", ActivityHelper.resolveStartingImage(this.getArguments(), R.raw.start_streaming_media));
		bundle.putParcelable("com.teltetix.remote.MediaPlayerWindow.device_info", getDeviceInfo());
		EzCastManager.getInstance().prepareMediaPlayer(getActivity());
		// Mode 2 is used with previous/next controls shown. Mirroring stops after the player has
		// been started.
		EzCastManager.getInstance().startMediaPlayer(getActivity(), bundle, 2);
		stopMirror();
	}
	
	/**
	 * Plays a single item in mode 0, with no playlist data, and stops mirroring. Both the
	 * URL-probe and video-site paths call it on the UI thread with empty metadata.
	 */
	private void playMedia(String mediaUrl, String url, String title, String thumbnail, String sid, String sourceType) {
		dismissProgressBar();
		Bundle bundle = new Bundle();
		Bundle webInfoBundle = new Bundle();
		webInfoBundle.putString("com.teltetix.MediaPlayerWindow.title", title);
		webInfoBundle.putString("com.teltetix.remote.webUrl", url);
		webInfoBundle.putString("com.teltetix.MediaPlayerWindow.sid", sid);
		webInfoBundle.putString("com.teltetix.MediaPlayerWindow.thumbnail", thumbnail);
		bundle.putParcelable("com.teltetix.iezvu.urldivertinfoclass.web_video_bundle_item_key", webInfoBundle);
		bundle.putString("com.teltetix.MediaPlayerWindow.category", this.getArguments().getString("com.teltetix.MediaPlayerWindow.category"));
		bundle.putString("com.teltetix.iezvu.source_type_bundle_item_key", sourceType);
		bundle.putLong("total_duration", -1);
		bundle.putLong("current_time", 0);
		bundle.putString("media_url", mediaUrl);
		bundle.putBoolean("autoplay", true);
		bundle.putBoolean("show_open_file_menu_item", false);
		bundle.putString("subtitle_path", "");
		bundle.putInt("starting_image_res_id", ActivityHelper.resolveStartingImage(this.getArguments(), R.raw.start_streaming_media));
		bundle.putParcelable("com.teltetix.remote.MediaPlayerWindow.device_info", getDeviceInfo());
		EzCastManager.getInstance().prepareMediaPlayer(getActivity());
		EzCastManager.getInstance().startMediaPlayer(getActivity(), bundle, 0);
		stopMirror();
	}

	/**
	 * Only web, cloud_video and ezchannel are recorded. ezboard and airdisk report mirroring as
	 * always on in isMirrorEnabled, so they need no entry.
	 */
	private void saveMirrorStatus(boolean mirrorstatus) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
		String category = this.getArguments().getString("com.teltetix.MediaPlayerWindow.category");
        SharedPreferences.Editor editor = sp.edit();
        if ("web".equals(category)) {
        	editor.putBoolean(category+"_mirrorstatus", mirrorstatus);
            editor.commit();
            
        } else if ("cloud_video".equals(category)) {
        	editor.putBoolean(category+"_mirrorstatus", mirrorstatus);
            editor.commit();
        } else if ("ezchannel".equals(category)) {
        	editor.putBoolean(category+"_mirrorstatus", mirrorstatus);
            editor.commit();
		}
	}
	
	private void registerJsBridge(Activity activity, WebView webView) {
		// The bridge is bound to this activity and WebView. Each handler below answers a named
		// message from the page.
		JsBridgeManager.getInstance().init(activity, webView);
		JsBridgeManager.getInstance().registerHandler("getConnectedDevice",
				new JsBridgeDispatcher.MessageHandler() {
					@Override
					public void handle(String message, JsBridgeDispatcher.Callback callback) {
						try {
							DeviceInfo dev = EzCastManager.getInstance().getConnectedDevice();
							// A demo device is reported to the page as null. A JSON error is only
							// logged, and the callback then gets no reply.
							if ( dev instanceof  DemoDeviceInfo){
								callback.respondNull();
							} else {
								callback.respondJson(AppUtils.toDeviceJson(dev));
							}
						} catch (JSONException ex) {
							Logger.error("WebviewerFragment", "Cannot getConnectedDevice for device: " + EzCastManager.getInstance().getConnectedDevice() + " with error: " + ex.getMessage());
						}
					}
		});
		JsBridgeManager.getInstance().registerHandler("getAppInfo",
				new JsBridgeDispatcher.MessageHandler() {
					@Override
					public void handle(String message, JsBridgeDispatcher.Callback callback) {
						Map<String, Object> appInfo = new HashMap<>();
						appInfo.put("os",AppUtils.getOsName());
						appInfo.put("osVersion",AppUtils.getOsVersion());
						appInfo.put("appVersion",AppUtils.getAppVersion(getActivity()));
						appInfo.put("protocolVersion",AppUtils.getProtocolVersion(getActivity()));
						// special for aiur client helper
						appInfo.put("aiurVersion",new JavaScriptHelper().extractProtocolVersion(aiurScript));
						appInfo.put("locale",AppUtils.getCountryCode());
						appInfo.put("language",AppUtils.getLocale());
						appInfo.put("appId",AppUtils.getPackageName(getActivity()));
						appInfo.put("preferredStorage",AppUtils.getPreferredStorage(getActivity()));
						appInfo.put("deviceToken", AppUtils.getDeviceToken());

						callback.respond(appInfo);
					}
				});
		JsBridgeManager.getInstance().registerHandler("onplay",
				new JsBridgeDispatcher.MessageHandler() {
					@Override
					public void handle(String message, JsBridgeDispatcher.Callback callback) {
						Logger.debug("WebviewerFragment", "onplay handle: " + message);
						JSONObject messageJSONObject = null;
						try {
							messageJSONObject = new JSONObject(message);
						} catch (JSONException e) {
							Logger.error("WebviewerFragment", "Failed to parse into json object of message: " + message);
						}
						// On a valid message, the same JSON is sent back to the page as
						// "getMedia". The page's reply is treated as playlist JSON and played.
						// That reply is answered with the error message, or with an empty string
						// on success.
						if( messageJSONObject!=null){

                            JsBridgeManager.getInstance().sendMessage("getMedia", messageJSONObject.toString(), new JsBridgeDispatcher.MessageHandler() {
                                @Override
                                public void handle(String message, JsBridgeDispatcher.Callback callback) {
                                    String errorMessage = "";
                                    try {
                                        playPlaylist(message);
                                    } catch (Exception ex) {
                                        Logger.error("WebviewerFragment", ex.getMessage());
                                        errorMessage = ex.getMessage();
                                    }
                                    callback.respondString(errorMessage);
                                }
                            });
						}else {
                            callback.respondString("MediaId: " + messageJSONObject + "is  handled");
                        }
					}
				});
		JsBridgeManager.getInstance().registerHandler("playlist",
				new JsBridgeDispatcher.MessageHandler() {
					@Override
					public void handle(String message, JsBridgeDispatcher.Callback callback) {
						Logger.debug("WebviewerFragment", "playlist handle: " + message);
						String errorMessage = "";
						try {
							playPlaylist(message);
						} catch (Exception ex) {
							Logger.error("WebviewerFragment", ex.getMessage());
							errorMessage = ex.getMessage();
						}
						callback.respondString(errorMessage);
					}
				});
		JsBridgeManager.getInstance().registerHandler("showAppSettings",
				new JsBridgeDispatcher.MessageHandler() {
					@Override
					public void handle(String message, JsBridgeDispatcher.Callback callback) {
						// Only logs, and sends no reply to the callback.
						Logger.debug("WebviewerFragment", "showAppSettings");
					}
				});
		JsBridgeManager.getInstance().registerHandler("onUserSignIn",
				new JsBridgeDispatcher.MessageHandler() {
					@Override
					public void handle(String message, JsBridgeDispatcher.Callback callback) {
						// the user info may carry credentials, so it is not logged
						Logger.debug("WebviewerFragment", "onUserSignIn");
						// The message is only checked to be valid JSON; nothing is kept from it.
						try {
							new JSONObject(message);
						} catch (JSONException ex) {
							ex.printStackTrace();
							Logger.error("WebviewerFragment", "Failed to parse userInfo during onUserSignIn with error: " + ex.getMessage());
						}
					}
				});
		JsBridgeManager.getInstance().registerHandler("onUserSignOut",
				new JsBridgeDispatcher.MessageHandler() {
					@Override
					public void handle(String message, JsBridgeDispatcher.Callback callback) {
						Logger.debug("WebviewerFragment", "onUserSignOut: " + message);
					}
				});
	}


	/**
	 * Chrome-side hooks: native alert dialogs, progress and favicon updates, console logging, and
	 * the file pickers whose results come back through onActivityResult.
	 */
	public class CustomWebClient extends WebChromeClient {
		@Override
        public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
            // The dialog cannot be cancelled, so OK is the only way out and result.confirm always
            // runs. Returning true tells the WebView the alert is handled here.
            new AlertDialog.Builder(getActivity())
                    .setMessage(message)
                    .setPositiveButton(android.R.string.ok,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    result.confirm();
                                }
                            })
                    .setCancelable(false)
                    .create()
                    .show();

			return true;
		}
		
		@Override
		public void onProgressChanged(WebView view, int progress) {
			// At 100 the bar hides; any lower value shows it and sets the progress.
			if (progress == 100) {
				progressBar.setVisibility(View.INVISIBLE);
			} else {
				progressBar.setVisibility(View.VISIBLE);
                progressBar.setProgress(progress);
                progressBar.invalidate();
			}
		}
		
		@Override
        public void onReceivedIcon(WebView view, Bitmap icon) {
            // A null icon keeps the current favicon.
            if( icon!=null ) {
                faviconView.setImageBitmap(icon);
            }
		}

        @Override
        public boolean onConsoleMessage(ConsoleMessage cm) {
            if (cm != null) {
                Logger.debug("WebviewerFragment", " **Console [" + cm.sourceId() + "] (" + cm.lineNumber() + ") [" + cm.message() + "]");
            }
            // Returning true keeps the WebView from logging the message again itself.
            return true;
        }

        @Override
        public boolean onJsTimeout() {
            Logger.debug("WebviewerFragment", "onJsTimeout");
            return false;
        }

        // upload file
		protected void openFileChooser(ValueCallback uploadMsg, String acceptType) {
			// These overloads are not part of the public WebChromeClient API; older WebView
			// versions find them by their signatures. All of them ask only for images, whatever
			// acceptType says, and use request code 1.
			uploadCallback = uploadMsg;
	        Intent i = new Intent(Intent.ACTION_GET_CONTENT); 
	        i.addCategory(Intent.CATEGORY_OPENABLE); 
	        i.setType("image/*"); 
	        WebViewerFragment.this.startActivityForResult(Intent.createChooser(i,"File Browser"), 1);
		}

		//android 5.x
		@TargetApi(Build.VERSION_CODES.LOLLIPOP)
		@Override
        public boolean onShowFileChooser(WebView mWebView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
            // A callback still pending from an earlier chooser is answered with null first, so the
            // page is never left waiting on two pickers.
            boolean result = true;
            if (WebViewerFragment.this.filePathCallback != null) {
                WebViewerFragment.this.filePathCallback.onReceiveValue(null);
                WebViewerFragment.this.filePathCallback = null;
            }
            WebViewerFragment.this.filePathCallback = filePathCallback;

            Intent intent = fileChooserParams.createIntent();
            try {
                startActivityForResult(intent, 100);
            } catch(ActivityNotFoundException e) {
                // With no picker activity, the callback is dropped and false is returned, telling
                // the WebView that the callback will not be invoked.
                WebViewerFragment.this.filePathCallback = null;
                Toast.makeText(getActivity(), "Cannot Open File Chooser", Toast.LENGTH_LONG).show();
                result = false;
            }
			return result;
        }

        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
            uploadCallback = uploadMsg;
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            i.setType("image/*");
            WebViewerFragment.this.startActivityForResult(Intent.createChooser(i, "File Browser"), 1);
        }

        protected void openFileChooser(ValueCallback<Uri> uploadMsg){
            uploadCallback = uploadMsg;
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            i.setType("image/*");
            WebViewerFragment.this.startActivityForResult(Intent.createChooser(i, "File Chooser"), 1);
        }

	}

}
