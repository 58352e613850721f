/*
 * Hosts the game and, when needed, the expansion-file download screen. On creation it reads
 * version and size values from an XML asset and checks whether the expansion files are present. If
 * they are missing, it shows a progress screen that the downloader service drives through the
 * client callbacks. Otherwise it builds the GL game view and passes paths, the asset manager,
 * intent extras and device strings to the native library. When the download completes, the
 * activity is recreated, so the second onCreate takes the game path. The m_downloadUIInitialised
 * flag chooses the mode, and every lifecycle callback checks it before touching mGLView.
 */
package com.wb.goog.legojurassicworld;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Messenger;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.vending.expansion.downloader.DownloadProgressInfo;
import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;
import com.google.android.vending.expansion.downloader.DownloaderServiceMarshaller;
import com.google.android.vending.expansion.downloader.Helpers;
import com.google.android.vending.expansion.downloader.IDownloaderClient;
import com.google.android.vending.expansion.downloader.IDownloaderService;
import com.google.android.vending.expansion.downloader.IStub;
import com.kontagent.Kontagent;
import com.synotra.LEGOgame.ExpansionFile;
import com.synotra.LEGOgame.Fusion;
import com.synotra.LEGOgame.GPlusLogin;
import com.synotra.LEGOgame.GameFlurry;
import com.synotra.LEGOgame.GameGLSurfaceView;
import com.synotra.LEGOgame.GameIAP;
import com.synotra.LEGOgame.GameKontagent;
import com.synotra.LEGOgame.SampleDownloaderService;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import unnamed.banner_2;

/**
 * Implements the downloader client callbacks (onServiceConnected, onDownloadStateChanged,
 * onDownloadProgress) and SurfaceHolder.Callback, whose methods here only log.
 */
public class GameActivity extends Activity implements IDownloaderClient, SurfaceHolder.Callback
{
    /**
     * Request code handed to the Play services error dialog, so the dialog's result comes back
     * through onActivityResult with this value.
     */
    final static int REQUEST_GOOGLE_PLAY_SERVICES = 0;

    /**
     * States reported to callers of getPermissionsCompletedState and updatePermissionsAccess: 0
     * means the storage permission request is still pending, 1 means it has finished.
     */
    private static final int FNPERMISSIONSSTATE_AWAITINGRESULT = 0;
    private static final int FNPERMISSIONSSTATE_PASSED = 1;
    private static final int FNPERMISSIONSSTATE_FAILED = 2;
    /**
     * Static latch set once updatePermissionsAccess has prepared the expansion file. Being static,
     * it survives recreation of the activity within the same process.
     */
    private static boolean m_permissionsHaveBeenHandled = false;

    /**
     * These handles are assigned only on the game path of onCreate and stay null while the
     * download screen is shown.
     */
    public static GPlusLogin mGameGPS;
    public static GameIAP mGameIAP;
    public static GameFlurry mGameFlurry;
    public static GameKontagent mGameKontagent;
    public static Activity activity;
    /**
     * Holds the dialog built by ShowAlertDialog so that its button listeners can dismiss it. Each
     * call replaces the previous reference.
     */
    private static AlertDialog alertDialog;
    private static String TAG = "TTF-GameActivity";
    /**
     * Defaults for the expansion file versions and sizes. onCreate resets them and then overwrites
     * them with the values parsed from obb_info.
     */
    private static int m_mainVersion = 1;
    private static int m_mainSize = 0;
    private static int m_patchVersion = 1;
    private static int m_patchSize = 0;
    private static int m_appVersionCode = 1;


    /**
     * True once the download screen has become the content view. In that mode mGLView is never
     * created, so lifecycle methods test this before using it.
     */
    private boolean m_downloadUIInitialised;

    private View m_Dashboard;
    private View m_CellMessage;

    private Button m_PauseButton;
    private Button m_WiFiSettingsButton;

    private ProgressBar m_PB;

    private TextView m_StatusText;
    private TextView m_ProgressFraction;
    private TextView m_ProgressPercent;
    private TextView m_AverageSpeed;
    private TextView m_TimeRemaining;

    /**
     * m_StatePaused mirrors the pause button label. m_State is the last downloader state shown,
     * starting at 0, and lets SetState skip repeated updates.
     */
    private boolean m_StatePaused;
    private int m_State;

    /**
     * Null until onServiceConnected runs, so the download buttons rely on the service having
     * connected first.
     */
    private IDownloaderService m_remoteService;
    /**
     * Created only when the download service was started. Its null check decides whether onStart
     * and onStop connect to the service.
     */
    private IStub m_downloaderClientStub;
    private SurfaceView m_surfaceView;
    private SurfaceHolder m_surfaceHolder;
    private TextureView mVideoTextureView;
    // Components for restarting activity on crash
    private int m_restartOnCrash;
    private AlarmManager m_alarmManager;
    private PendingIntent m_restartOnCrashPendingIntent;
    private Intent m_restartOnCrashIntent;
    private GLSurfaceView mGLView;

    static
    {
        // Loads the native library once, when the class is initialised, before any Fusion native
        // method can be called.
        System.loadLibrary("Project_Amber_Mobile"); //Fusion library/module name
    }

    /**
     * Always reports false, so ExpansionFilesDelivered always goes on to the on-disk checks.
     */
    public boolean DoesAssetsOBBExist(String prefix, int mainVersion)
    {
        return false;
    }

    /**
     * Returns true when every required expansion file is found, either under the standard
     * expansion name with the expected size or at the path built by GetDevExpansionAPKFileName.
     */
    private boolean ExpansionFilesDelivered(int mainVersion, int mainSize, int patchVersion, int patchSize)
    {
        Log.v(TAG, "[TTF] ExpansionFilesDelivered() entry");

        boolean mainMissing = false;
        boolean patchMissing = false;

        // A main size of 1 or less means nothing is required. With the built-in default obb info,
        // b is 1, so both flags stay false and the method returns true without any file lookup.
        if (mainSize > 1)
        {
            mainMissing = !DoesAssetsOBBExist("main", mainVersion);
            if (mainMissing)
            {
                // doesFileExist compares the file length with mainSize. The false argument keeps a
                // file of the wrong size instead of deleting it.
                String fileName = Helpers.getExpansionAPKFileName(this, true, mainVersion);
                Log.v(TAG, "[TTF] mainFileName = " + fileName);
                mainMissing = !Helpers.doesFileExist(this, fileName, mainSize, false);

                // The patch is examined only inside the main-file branch, and only when patchSize
                // is positive. A size of 0 means no patch file is expected.
                if (!(patchSize <= 0))
                {
                    patchMissing = !DoesAssetsOBBExist("patch", mainVersion);
                    if (patchMissing)
                    {
                        String patchFileName = Helpers.getExpansionAPKFileName(this, false, patchVersion);
                        Log.v(TAG, "[TTF] patchFileName = " + patchFileName);
                        patchMissing = !Helpers.doesFileExist(this, patchFileName, patchSize, false);
                    }
                }
            }
        }

        // [TTF]
        // Special Check for the Dev/Debug versions of the expansion files...
        if (mainMissing)
        {
            // Fallback lookup in the obb directory for the main file. Mere existence is enough
            // here, with no size comparison.
            String mainDevFileName = GetDevExpansionAPKFileName("main", mainVersion);
            Log.v(TAG, "[TTF] mainDevFilename = " + mainDevFileName);
            File mainDevFile = new File(mainDevFileName);
            if (mainDevFile.exists())
            {
                Log.v(TAG, "[TTF] FOUND and USING mainDevFilename = " + mainDevFileName);
                mainMissing = false;
            }
        }

        // Same fallback for the patch, using patchVersion in the file name.
        if (patchMissing)
        {
            String patchDevFileName = GetDevExpansionAPKFileName("patch", patchVersion);
            Log.v(TAG, "[TTF] patchDevFilename = " + patchDevFileName);
            File patchDevFile = new File(patchDevFileName);
            if (patchDevFile.exists())
            {
                Log.v(TAG, "[TTF] FOUND and USING patchDevFilename = " + patchDevFileName);
                patchMissing = false;
            }
        }

        // True only when neither the main nor the patch file is still missing.
        return !(mainMissing || patchMissing);
    }

    /**
     * Builds the obb path from the external files path. For example,
     * "/storage/emulated/0/Android/data/P/files" with prefix "main" and version 5 becomes
     * "/storage/emulated/0/Android/obb/P/main.5.P.obb", where P is the package name.
     */
    private String GetDevExpansionAPKFileName(String aAPKPrefix, int aVersion)
    {
        Context currentContext = getApplicationContext();
        String theExternalPath = getExternalDataPath();
        // Keeps everything before the first "Android/", which is the storage root, so the obb
        // folder can be appended.
        int backTwoSlashes = theExternalPath.indexOf("Android/");
        theExternalPath = theExternalPath.substring(0, backTwoSlashes);
        theExternalPath += "Android/obb/";

        theExternalPath += currentContext.getPackageName();
        theExternalPath += "/";
        theExternalPath += aAPKPrefix;
        theExternalPath += ".";
        theExternalPath += Integer.toString(aVersion);
        theExternalPath += ".";
        theExternalPath += getApplicationContext().getPackageName();
        theExternalPath += ".obb";

        return theExternalPath;
    }

    @Override
    public void onServiceConnected(Messenger messenger)
    {
        // Wraps the service messenger in a proxy that the pause, resume and cellular buttons use.
        m_remoteService = DownloaderServiceMarshaller.CreateProxy(messenger);
        // Gives the service this client's messenger so that progress and state callbacks are
        // delivered back to this activity.
        m_remoteService.onClientUpdated(m_downloaderClientStub.getMessenger());
    }

    /**
     * Walks the asset tree and reports each asset file's APK path, length and start offset to the
     * native side, so it can read assets directly from the APK file.
     */
    private void addAssetDirectoryContents_Recursive(Context context, AssetManager assetManager, String path)
    {
        // The whole path is compared, so only top-level folders with exactly these names are
        // skipped. A nested "x/images" is still walked.
        if (!path.equals(".svn") && !path.equals("webkit") && !path.equals("images") && !path.equals("sounds"))
        {
            try
            {
                for (String entry : assetManager.list(path))
                {
                    // Listing the root with "" returns bare names. Deeper levels join the parent
                    // path with the separator character.
                    if (path.length() > 0)
                        entry = path + File.separatorChar + entry;

                    try
                    {
                        // openFd fails for directories and compressed entries. The catch then
                        // recurses, and listing a file returns an empty array, so the recursion
                        // stops there.
                        AssetFileDescriptor descriptor = assetManager.openFd(entry);
                        Fusion.addAPKEntry(context.getPackageManager().getApplicationInfo(context.getPackageName(), 0).sourceDir,
                                entry, descriptor.getLength(), descriptor.getStartOffset());
                        descriptor.close();
                    }
                    catch (Exception e)
                    {
                        // Entries that can't be opened as files are treated as directories
                        addAssetDirectoryContents_Recursive(context, assetManager, entry);
                    }
                }
            }
            catch (IOException e)
            {
            }
        }
    }

    /**
     * Returns a reader over the obb_info.xml asset or, if it cannot be opened, over the built-in
     * default XML. It is null only when the outer block throws.
     */
    private InputStreamReader openObbInfo()
    {
        InputStreamReader streamReader = null;
        try
        {
            InputStream inputStream;
            //  The default, just in case loading the file goes sour for some reason...
            String defaultObbInfo = "<?xml version=\"1.0\"?>" +
                    "<obb_info>" +
                    "  <a value=\"1000\"/>" +
                    "  <b value=\"1\"/>" +
                    "  <c value=\"1000\"/>" +
                    "  <d value=\"0\"/>" +
                    "  <e value=\"\"/>" +
                    "  <f value=\"0\"/>" +
                    "  <g value=\"0\"/>" +
                    "</obb_info>";

            // The default stream is prepared first, so a reader exists even when the asset is
            // absent.
            byte[] defaultObbInfoBytes = defaultObbInfo.getBytes("UTF-8");
            inputStream = new ByteArrayInputStream(defaultObbInfoBytes);

            try
            {
                // Replaces the default stream only when the asset opens successfully.
                inputStream = getAssets().open("obb_info.xml");
            }
            catch (Exception e)
            {
                Log.v(TAG, "[TTF] openObbInfo - failed to open obb_info.xml, using default params");
            }
            streamReader = new InputStreamReader(inputStream);
        }
        catch (Exception e)
        {
            Log.v(TAG, "[TTF] openObbInfo - exception");
        }

        return streamReader;
    }

    /**
     * Turns each element child of obb_info into a map entry from tag name to its value attribute.
     * If a tag appears twice, the later value wins.
     */
    private Map<String, String> parseObbInfo()
    {
        Log.v(TAG, "[TTF] parseObbInfo");

        InputStreamReader reader = openObbInfo();
        InputSource inputSource = new InputSource(reader);
        DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
        DocumentBuilder dBuilder = null;
        Document doc = null;

        try
        {
            dBuilder = dbFactory.newDocumentBuilder();
            // Any parse failure is swallowed and leaves doc null, so the caller receives an empty
            // map.
            doc = dBuilder.parse(inputSource);
            reader.close();
        }
        catch (Exception e)
        {
        }

        Map<String, String> results = new HashMap<>();

        if (doc != null)
        {
            // Every obb_info element is scanned. Text and whitespace nodes between the elements
            // are skipped by the node-type test below.
            NodeList topNodeList = doc.getElementsByTagName("obb_info");
            for (int i = 0; i < topNodeList.getLength(); i++)
            {
                Node topNode = topNodeList.item(i);
                NodeList nodeList = topNode.getChildNodes();

                for (int j = 0; j < nodeList.getLength(); j++)
                {
                    Node node = nodeList.item(j);
                    if (node.getNodeType() == Node.ELEMENT_NODE)
                    {
                        Element nodeInfo = (Element) node;
                        results.put(nodeInfo.getTagName(), nodeInfo.getAttribute("value"));
                    }
                }
            }
        }
        return results;
    }

    /**
     * Absolute path of the app's external files directory. GetDevExpansionAPKFileName trims it
     * back to the storage root.
     */
    private String getExternalDataPath()
    {
        return getExternalFilesDir(null).getAbsolutePath();
    }

    private String getInternalDataPath()
    {
        return getFilesDir().getAbsolutePath();
    }

    /**
     * Any change in system UI visibility schedules fullscreen mode to be reapplied after 5000 ms.
     * This hides bars that a swipe or a dialog brought back.
     */
    private void InitUiVisibilityChangeListener()
    {
        mGLView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener()
        {
            @Override
            public void onSystemUiVisibilityChange(int visibility)
            {
                // The system bars are visible.
                Log.i(TAG, "onSystemUiVisibilityChange() visable");

                // Wait five seconds then make the UI go away again.
                new Handler().postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        SetFullScreenMode();
                    }
                }, 5000);
            }
        });
    }

    /**
     * Replaces the content view with the downloader layout and wires its buttons. It runs only
     * after the client stub exists, and the buttons call m_remoteService, which is set later in
     * onServiceConnected.
     */
    private void InitializeDownloadUI()
    {
        // set the main layout to the downloader
        setContentView(R.layout.downloader);

        // look up the downloader UI views
        m_PB = findViewById(R.id.progressBar);
        m_StatusText = findViewById(R.id.statusText);
        m_ProgressFraction = findViewById(R.id.progressAsFraction);
        m_ProgressPercent = findViewById(R.id.progressAsPercentage);
        m_AverageSpeed = findViewById(R.id.progressAverageSpeed);
        m_TimeRemaining = findViewById(R.id.progressTimeRemaining);
        m_Dashboard = findViewById(R.id.downloaderDashboard);
        m_CellMessage = findViewById(R.id.approveCellular);
        m_PauseButton = findViewById(R.id.pauseButton);
        m_WiFiSettingsButton = findViewById(R.id.wifiSettingsButton);

        // Toggles based on the current label state: it asks the service to continue or to pause,
        // then flips the recorded state and label.
        m_PauseButton.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View view)
            {
                if (m_StatePaused)
                    m_remoteService.requestContinueDownload();
                else
                    m_remoteService.requestPauseDownload();
                SetButtonPausedState(!m_StatePaused);
            }
        });

        m_WiFiSettingsButton.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View view)
            {
                // Opens the system Wi-Fi settings screen, so the user can connect and let the
                // download resume over Wi-Fi.
                startActivity(new Intent("android.settings.WIFI_SETTINGS"));
            }
        });
        Button resumeOverCellularButton = findViewById(R.id.resumeOverCellular);
        resumeOverCellularButton.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View view)
            {
                // Allows cellular downloads, resumes the download and hides the cellular prompt.
                m_remoteService.setDownloadFlags(IDownloaderService.FLAGS_DOWNLOAD_OVER_CELLULAR);
                m_remoteService.requestContinueDownload();
                m_CellMessage.setVisibility(View.GONE);
            }
        });

    }

    /**
     * Records the paused state and shows "resume" when paused, "pause" otherwise.
     */
    private void SetButtonPausedState(boolean paused)
    {
        m_StatePaused = paused;
        int textId = R.string.text_button_pause;
        if (paused)
            textId = R.string.text_button_resume;
        m_PauseButton.setText(textId);
    }

    /**
     * Updates the status text only when the state actually changes. The text comes from the
     * downloader library's string for that state.
     */
    private void SetState(int newState)
    {
        if (m_State != newState)
        {
            m_State = newState;
            m_StatusText.setText(Helpers.getDownloaderStringResourceIDFromState(newState));
        }
    }

    /**
     * Offers the result first to the static GPlusLogin handler, then to GameIAP. Only when both
     * decline does it go to the platform and to the mGameGPS instance.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        Log.d(TAG, "******* onActivityResult ****** (" + requestCode + "," + resultCode + "," + data);

        if (GPlusLogin.onActivityResult(requestCode, resultCode, data))
            Log.d(TAG, "onActivityResult handled by GPlusLogin.");
        else if (GameIAP.onActivityResult(requestCode, resultCode, data))
            Log.d(TAG, "onActivityResult handled by GameIAP.");
        else
        {
            Log.d(TAG, "onActivityResult not handled");
            // Unclaimed results, such as the Play services error dialog code, end up here.
            super.onActivityResult(requestCode, resultCode, data);
            mGameGPS.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed()
    {
        Log.d(TAG, "OnBackPressed");

        // The native side decides whether back should leave the activity. When it refuses, the
        // press is consumed and only the video player hears of it.
        boolean canExit = Fusion.nativeBackButtonPressed();
        Log.d(TAG, "OnBackPressed CanExit = " + canExit);

        // The video player is told about the press whatever canExit was.
        if (canExit)
            super.onBackPressed();

        // We may be playing a video, in the event we would then want to stop it playing
        GameGLSurfaceView.GameVideoPlayer.backButtonPressed();
    }

    //
    // Reads the expansion file info, starts the expansion file download if needed and
    // otherwise sets up the game view and the native side.
    //
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        banner_2.showBanner(this);
        Log.d(TAG, "onCreate()");

        super.onCreate(savedInstanceState);

        Context context = getApplication().getApplicationContext();

        // Surface view whose holder reports to this activity's SurfaceHolder callbacks, which only
        // log.
        m_surfaceView = new SurfaceView(this);
        m_surfaceView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        m_surfaceHolder = m_surfaceView.getHolder();
        m_surfaceHolder.addCallback(this);

        // Defaults, overwritten by the values read from the obb_info file.
        m_mainVersion = 1;
        m_mainSize = 0;
        m_patchVersion = 1;
        m_patchSize = 0;

		// Keys a, b, c and d give the main version, main size, patch version and patch size. The
		// default XML yields 1000, 1, 1000 and 0.
		Map<String,String> obbInfoList = parseObbInfo();

        m_mainVersion = Integer.parseInt(obbInfoList.get("a"));
        m_mainSize = Integer.parseInt(obbInfoList.get("b"));
        m_patchVersion = Integer.parseInt(obbInfoList.get("c"));
        m_patchSize = Integer.parseInt(obbInfoList.get("d"));

        Log.d(TAG,"Downloader enabled, checking for Expansion Files - " +
                " mainVersion = " + m_mainVersion + " mainSize = " + m_mainSize +
                " patchVersion = " + m_patchVersion + " patchSize = " + m_patchSize);

        // The result decides between starting the download and starting the game.
        boolean filesDelivered = ExpansionFilesDelivered(m_mainVersion, m_mainSize, m_patchVersion, m_patchSize);

        m_downloadUIInitialised = false;
        if (!filesDelivered)
        {
            Log.v(TAG, "onCreate - ExpansionFilesDelivered returned false, attempting to download them");

            try
            {
                // Builds a relaunch intent that copies this launch's action and categories.
                // Tapping the download notification then reopens this activity, with CLEAR_TOP
                // removing any copy above it.
                Intent launchIntent = getIntent();
                Intent intentToLaunchThisActivityFromNotification = new Intent(this, getClass());
                intentToLaunchThisActivityFromNotification.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intentToLaunchThisActivityFromNotification.setAction(launchIntent.getAction());

                if (launchIntent.getCategories() != null)
                {
                    for (String category : launchIntent.getCategories())
                    {
                        intentToLaunchThisActivityFromNotification.addCategory(category);
                    }
                }

                // FLAG_UPDATE_CURRENT replaces the extras of an existing matching PendingIntent
                // instead of keeping the old ones.
                PendingIntent pendingIntent = PendingIntent.getActivity(
                        this, 0, intentToLaunchThisActivityFromNotification,
                        PendingIntent.FLAG_UPDATE_CURRENT);

                // If the library reports NO_DOWNLOAD_REQUIRED, execution falls through to the game
                // path below.
                int startResult = DownloaderClientMarshaller.startDownloadServiceIfRequired(this,
                        pendingIntent, SampleDownloaderService.class);

                // The stub must exist before the download UI, because onStart connects it and the
                // service answers through it.
                if (startResult != DownloaderClientMarshaller.NO_DOWNLOAD_REQUIRED)
                {
                    Log.v(TAG, "Download service has started!");

                    // [TTF] Before the creation of the handler for the download we had better
                    // create our alternative download Handler/UI :) ...
                    m_downloaderClientStub = DownloaderClientMarshaller.CreateStub(this, SampleDownloaderService.class);

                    //
                    // Now initialise the download UI stuff
                    //
                    InitializeDownloadUI();
                    // Setting the flag skips the game setup below and makes the lifecycle methods
                    // leave mGLView alone.
                    m_downloadUIInitialised = true;
                }
                else
                {
                    // No download UI is created, so the game path below runs anyway.
                    Log.v(TAG, "Download service WAS NOT started! This is BAD!");
                }

            }
            catch (PackageManager.NameNotFoundException e)
            {
                // Also leaves the flag false, so the game starts without a download.
                Log.v(TAG, "Cannot find own package! MAYDAY!");
                e.printStackTrace();
            }
        }

        //
        // Initialise the full screen mode on the main UI of this activity.
        //
        if (!m_downloadUIInitialised)
        {
            // Game path: reached when the files are present or no download was started.
            Log.v(TAG, "onCreate - no download active, starting native code");

            // The GL view becomes the content view and is registered with GameGLSurfaceView
            // statically.
            mGLView = new GameGLSurfaceView(this);
            GameGLSurfaceView.setActivity(this);
            setContentView(mGLView);

            // Fullscreen mode is set before the listener, and the listener needs mGLView to exist.
            SetFullScreenMode();
            InitUiVisibilityChangeListener();

            //This makes the screen always on.
            this.getWindow().addFlags(
                    WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

            //Needed for MultiTouch
            mGLView.setFocusable(true);
            // Touch focus lets the view receive multi-touch input directly.
            mGLView.setFocusableInTouchMode(true);

            // Register the View so that the video player can restart the UI visibility after it detects that the video
            //  has now started playing.
            GameGLSurfaceView.GameVideoPlayer.setActivityContext(this);
            // The video player gets the activity, its context and the GL view so it can overlay
            // video and restore the UI later.
            GameGLSurfaceView.GameVideoPlayer.setActivity(this);
            GameGLSurfaceView.GameVideoPlayer.setGLView(mGLView);

            //Initialize In-app Billing.
            mGameIAP = new GameIAP();
            // The billing, analytics and login helpers are created and given this activity before
            // any native code calls them.
            GameIAP.setActivity(this);

            // Enabling Flurry
            Log.d(TAG, "onCreate - Enabling Flurry");
            mGameFlurry = new GameFlurry();
            GameFlurry.setActivity(this);

            // Enabling Kontagent
            Log.d(TAG, "onCreate - Enabling Kontagent");
            mGameKontagent = new GameKontagent();
            GameKontagent.setActivity(this);

            //
            // [TTF] Overlay a TextureView aligned with the main SurfaceView which will be used to
            //  render the video overlay.
            //
            mVideoTextureView = GameGLSurfaceView.GameVideoPlayer.createVideoWindow(this);

            // Keep a static reference to this activity
            this.activity = this;

            // Checking here for access to the storage system.
            obtainAccessPermissions();

            //For Google Play Service
            mGameGPS = new GPlusLogin(context, this, mGLView);

            // Continue native side initialization
            File theWritePath = context.getExternalFilesDir(null);

            // The write path is passed only when external storage gives a directory. Save and
            // cache paths always use internal storage.
            if (theWritePath != null)
                Fusion.nativeSetWritePath(theWritePath.toString());

            Fusion.nativeSetSavePath(context.getFilesDir().toString());
            Fusion.nativeSetCachePath(context.getCacheDir().toString());
            // Lets the native code read packaged assets through the AssetManager.
            Fusion.nativeInitializeAssetManager(getAssets());

            // Grab out the passed parameters for the app and pass them essentially straight into
            // the C++ :)
            Bundle extras = getIntent().getExtras();
            // Flattens the intent extras into a command-line string. For example, extras {level=3}
            // become "-level 3 ".
            String commandLine = "";

            if (extras != null)
            {
                for (String key : extras.keySet())
                {
                    commandLine += "-" + key + " " + extras.get(key).toString() + " ";
                }
            }
            // Always called, with "" when the intent has no extras.
            Fusion.nativeSetCommandLine(commandLine);

            // Device model, product, manufacturer and hardware strings for the native side.
            Fusion.nativeSetDeviceStrings(android.os.Build.MODEL, android.os.Build.PRODUCT, android.os.Build.MANUFACTURER, android.os.Build.HARDWARE);

            //
            // Set the audio buffer size we're using, on platforms that support that
            //
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
            {
                // Reads the output frames-per-buffer property as text. A missing or non-numeric
                // value throws inside the try and is only logged, leaving the native default.
                try
                {
                    AudioManager myAudioManager = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
                    String framesPerBufferStr = myAudioManager.getProperty(AudioManager.PROPERTY_OUTPUT_FRAMES_PER_BUFFER);
                    int outputBufferSize = Integer.parseInt(framesPerBufferStr);
                    Fusion.nativeSetAudioOutputBufferSize(outputBufferSize);
                }
                catch (Exception e)
                {
                    Log.d("AudioManager interrogate bufferSize", "Exception: " + e);
                }
            }

        }
    }

    /**
     * Unless the activity is being destroyed for a configuration change, the whole process exits,
     * native library state included.
     */
    @Override
    protected void onDestroy()
    {
        Log.d(TAG, "onDestroy");

        super.onDestroy();

        if (!isChangingConfigurations())
            System.exit(0);
    }

    // The game view is only resumed when the download UI was not created.
    @Override
    protected void onResume()
    {
        // Analytics session and GL resume run only in game mode, because mGLView does not exist on
        // the download screen.
        Log.d(TAG, "onResume");
        super.onResume();

        if (!m_downloadUIInitialised)
        {
            //Start Kontagent
            Kontagent.enableDebug();
            // A new analytics session starts on every resume, and onPause stops it.
            Kontagent.startSession("YOUR_KONTAGENT_API_KEY", this, "production");
            Kontagent.sendDeviceInformation(null);

            mGLView.onResume();

            SetFullScreenMode();
        }
    }

    @Override
    protected void onPause()
    {
        Log.d(TAG, "onPause");

        super.onPause();

        // Only the game view is paused.
        if (!m_downloadUIInitialised)
        {
            mGLView.onPause();
        }

        // Stops the session in both modes, including the download screen, where onResume never
        // started one.
        Kontagent.stopSession();
    }

    @Override
    protected void onStart()
    {
        Log.d(TAG, "onStart()");

        super.onStart();

        // Connecting the stub binds to the download service, which later leads to
        // onServiceConnected.
        if (m_downloaderClientStub != null)
        {
            m_downloaderClientStub.connect(this);
        }

        // Analytics session paired with onEndSession in onStop.
        FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
    }

    @Override
    protected void onStop()
    {
        Log.d(TAG, "onStop");

        super.onStop();

        if (m_downloaderClientStub != null)
        {
            // Disconnecting stops progress callbacks while the activity is not visible.
            m_downloaderClientStub.disconnect(this);
        }

        FlurryAgent.onEndSession(this);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
        // Forwards focus changes to the GL view in game mode and restores fullscreen when focus
        // returns.
        Log.d(TAG, "onWindowFocusChanged hasFocus = " + hasFocus);

        super.onWindowFocusChanged(hasFocus);

        if (!m_downloadUIInitialised)
        {
            mGLView.onWindowFocusChanged(hasFocus);

            // Re-apply full screen mode when focus comes back
            if (hasFocus)
                SetFullScreenMode();
        }
    }

    /**
     * Fills the progress screen from the service's numbers, which are byte counts held in longs.
     */
    public void onDownloadProgress(DownloadProgressInfo progress)
    {
        m_AverageSpeed.setText(getString(R.string.kilobytes_per_second,
                Helpers.getSpeedString(progress.mCurrentSpeed)));
        m_TimeRemaining.setText(getString(R.string.time_remaining,
                Helpers.getTimeRemaining(progress.mTimeRemaining)));

        // Shifting right by 8 divides by 256 so that large totals fit the int ProgressBar range.
        // For example, 2147483648 bytes becomes 8388608.
        m_PB.setMax((int) (progress.mOverallTotal >> 8));
        m_PB.setProgress((int) (progress.mOverallProgress >> 8));
        // Multiplying by 100 before dividing keeps integer precision. For example, 50000000 of
        // 200000000 gives 25%.
        m_ProgressPercent.setText(Long.toString(100L * progress.mOverallProgress
                / progress.mOverallTotal) + "%");
        m_ProgressFraction.setText(Helpers.getDownloadProgressString
                (progress.mOverallProgress, progress.mOverallTotal));
    }

    /**
     * Maps each downloader state to dashboard and cellular-prompt visibility, an indeterminate bar
     * and the pause label. It recreates the activity when the download completes.
     */
    public void onDownloadStateChanged(int newState)
    {
        boolean restartActivity = false;
        boolean paused = false;
        boolean indeterminate = true;

        boolean showDashboard = true;
        boolean showCellMessage = false;

        // The status text is updated before the switch, whatever the state.
        SetState(newState);

        switch (newState)
        {
            // The STATE_ constants come from IDownloaderClient, which this class implements.
            case STATE_IDLE:
                Log.v(TAG, "[TTF] *********************************** onDownloadStateChanged - STATE_IDLE");
                paused = false;
                indeterminate = true;
                break;

            case STATE_FETCHING_URL:
                Log.v(TAG, "[TTF] *********************************** onDownloadStateChanged - STATE_FETCHING_URL");
                indeterminate = true;
                paused = false;
                showDashboard = true;
                break;

            case STATE_CONNECTING:
                Log.v(TAG, "[TTF] *********************************** onDownloadStateChanged - STATE_CONNECTING");
                showDashboard = true;
                indeterminate = true;
                paused = false;
                break;

            case STATE_DOWNLOADING:
                Log.v(TAG, "[TTF] *********************************** onDownloadStateChanged - STATE_DOWNLOADING");
                paused = false;
                showDashboard = true;
                indeterminate = false;
                break;

            // Completion hides the dashboard and requests the recreate, after which onCreate finds
            // the files and starts the game.
            case STATE_COMPLETED:
                Log.v(TAG, "[TTF] *********************************** onDownloadStateChanged - STATE_COMPLETED");
                showDashboard = false;
                paused = false;
                indeterminate = false;
                restartActivity = true;
                break;

            // Failure states hide the dashboard and show the button as paused, and nothing is
            // restarted.
            case STATE_FAILED:
                Log.v(TAG, "[TTF] *********************************** onDownloadStateChanged - STATE_FAILED");
                paused = true;
                showDashboard = false;
                indeterminate = false;
                break;

            case STATE_FAILED_CANCELED:
                Log.v(TAG, "[TTF] *********************************** onDownloadStateChanged - STATE_FAILED_CANCELED");
                paused = true;
                showDashboard = false;
                indeterminate = false;
                break;

            case STATE_FAILED_FETCHING_URL:
                Log.v(TAG, "[TTF] *********************************** onDownloadStateChanged - STATE_FAILED_FETCHING_URL");
                paused = true;
                showDashboard = false;
                indeterminate = false;
                break;

            case STATE_FAILED_UNLICENSED:
                Log.v(TAG, "[TTF] *********************************** onDownloadStateChanged - STATE_FAILED_UNLICENSED");
                paused = true;
                showDashboard = false;
                indeterminate = false;
                break;

            // Paused states keep the dashboard visible with a determinate bar.
            case STATE_PAUSED_BY_REQUEST:
                Log.v(TAG, "[TTF] *********************************** onDownloadStateChanged - STATE_PAUSED_BY_REQUEST");
                paused = true;
                indeterminate = false;
                break;

            case STATE_PAUSED_ROAMING:
                Log.v(TAG, "[TTF] *********************************** onDownloadStateChanged - STATE_PAUSED_ROAMING");
                indeterminate = false;
                paused = true;
                break;

            case STATE_PAUSED_SDCARD_UNAVAILABLE:
                Log.v(TAG, "[TTF] *********************************** onDownloadStateChanged - STATE_PAUSED_SDCARD_UNAVAILABLE");
                paused = true;
                indeterminate = false;
                break;

            // Both cellular-permission states swap the dashboard for the cellular prompt with its
            // resume and Wi-Fi buttons.
            case STATE_PAUSED_NEED_CELLULAR_PERMISSION:
                Log.v(TAG, "[TTF] *********************************** onDownloadStateChanged - STATE_PAUSED_NEED_CELLULAR_PERMISSION");
                showDashboard = false;
                showCellMessage = true;
                paused = true;
                indeterminate = false;
                break;

            case STATE_PAUSED_WIFI_DISABLED_NEED_CELLULAR_PERMISSION:
                Log.v(TAG, "[TTF] *********************************** onDownloadStateChanged - STATE_PAUSED_WIFI_DISABLED_NEED_CELLULAR_PERMISSION");
                showDashboard = false;
                showCellMessage = true;
                paused = true;
                indeterminate = false;
                break;

            // Unknown states show an indeterminate, paused dashboard.
            default:
                paused = true;
                indeterminate = true;
                showDashboard = true;
        }
        // Visibility is set only when it changes.
        int newDashboardVisibility = showDashboard ? View.VISIBLE : View.GONE;
        if (m_Dashboard.getVisibility() != newDashboardVisibility)
        {
            m_Dashboard.setVisibility(newDashboardVisibility);
        }
        int cellMessageVisibility = showCellMessage ? View.VISIBLE : View.GONE;
        if (m_CellMessage.getVisibility() != cellMessageVisibility)
        {
            m_CellMessage.setVisibility(cellMessageVisibility);
        }

        // The bar and the pause button are set for every state.
        m_PB.setIndeterminate(indeterminate);
        SetButtonPausedState(paused);

        // recreate runs onDestroy with a configuration change in progress, so onDestroy does not
        // exit the process.
        if (restartActivity)
        {
            Log.v(TAG, "[TTF] *********************************** onDownloadStateChanged - Restarting Activity");
            this.recreate();
        }
    }

    //----------------------------------------
    // ---- SurfaceHolder.Callback Implementations ----
    //----------------------------------------
    public void surfaceCreated(SurfaceHolder holder)
    {
        // These callbacks come from m_surfaceView and only log.
        Log.v(TAG, "[TTF] surfaceCreated");
    }

    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
    {
        Log.v(TAG, "[TTF] surfaceChanged");
    }

    public void surfaceDestroyed(SurfaceHolder holder)
    {
        Log.v(TAG, "[TTF] surfaceDestroyed");
    }

    /*****
     * Shows an alert dialog on the UI thread and reports the pressed button to the native side.
     */
    public void ShowAlertDialog(final String title, final String message, final String button0, final String button1)
    {
        // Posted to the UI thread so that callers on other threads can use it. The GL view is
        // hidden until a button is pressed.
        runOnUiThread(new Runnable()
        {
            public void run()
            {
                // We must hide the GL View to avoid it drawing infront of the Android
                // Alert dialog.
                mGLView.setVisibility(View.GONE);

                // The dialog cannot be cancelled, so it closes only through its buttons, which
                // report to the native side.
                AlertDialog.Builder builder = new AlertDialog.Builder(GameActivity.this);
                builder.setTitle(title);
                builder.setMessage(message);
                builder.setCancelable(false);

                // An empty label omits that button.
                if (button0.length() > 0)
                {
                    builder.setPositiveButton(button0, new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            alertDialog.dismiss();
                            // The positive button reports 0 to the native side and then shows the
                            // GL view again.
                            Fusion.nativeSetAlertDialogResponse(0);

                            // Re-show the GL View
                            mGLView.setVisibility(View.VISIBLE);
                        }
                    });
                }

                if (button1.length() > 0)
                {
                    builder.setNegativeButton(button1, new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int which)
                        {
                            alertDialog.dismiss();
                            // The negative button reports 1.
                            Fusion.nativeSetAlertDialogResponse(1);

                            // Re-show the GL View
                            mGLView.setVisibility(View.VISIBLE);
                        }
                    });
                }

                // Stored in the static field that the button listeners dismiss.
                alertDialog = builder.create();
                alertDialog.show();
            }
        });
    }

    /**
     * Shows a message with an OK button that has no listener, so pressing it only closes the
     * dialog.
     */
    void alert(String message)
    {
        AlertDialog.Builder bld = new AlertDialog.Builder(this);
        bld.setMessage(message);
        bld.setNeutralButton("OK", null);

        Log.d(TAG, "Showing alert dialog: " + message);

        bld.create().show();
    }

    /**
     * Logs at error level, then shows the message with an "Error: " prefix.
     */
    void complain(String message)
    {
        Log.e(TAG, "**** TrivialDrive Error: " + message);
        alert("Error: " + message);
    }

    /**
     * Refreshed on every hasNetworkConnection call. They are static and shared by all instances.
     */
    private static boolean wifiConnected = false;
    private static boolean mobileConnected = false;

    /**
     * True only when the active network is connected and is Wi-Fi or mobile.
     */
    public boolean hasNetworkConnection()
    {
        updateConnectedFlags();
        return wifiConnected || mobileConnected;
    }

    /**
     * Examines only the active network's type. Any other connected type, such as Ethernet, leaves
     * both flags false.
     */
    private void updateConnectedFlags()
    {
        ConnectivityManager connManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo activeInfo = connManager.getActiveNetworkInfo();
        if (activeInfo != null && activeInfo.isConnected())
        {
            wifiConnected = activeInfo.getType() == ConnectivityManager.TYPE_WIFI;
            mobileConnected = activeInfo.getType() == ConnectivityManager.TYPE_MOBILE;
        }
        else
        {
            wifiConnected = false;
            mobileConnected = false;
        }
    }

    /**
     * API 15 to 18 get low-profile fullscreen, while API 19 and later get sticky immersive mode
     * with hidden navigation. Older versions are left unchanged.
     */
    public void SetFullScreenMode()
    {
        // Set the UI Visibility to FullScreen Mode
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1 && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT)
        {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE | View.SYSTEM_UI_FLAG_FULLSCREEN);
        }
        else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
        {
            // (To make the screen not shift/jump while we enter/exit immersive mode...)
            // ...we need to set these flags:
            int flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            flags |= View.SYSTEM_UI_FLAG_FULLSCREEN;
            flags |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
            flags |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;

            getWindow().getDecorView().setSystemUiVisibility(flags);
        }
    }

    /**
     * finish leads to onDestroy, which then exits the process.
     */
    public void shutdownApp()
    {
        // Just exit
        finish();
    }

    /*****
     * Check that Google Play services is available, and handle a missing or out-of-date Google Play Services APK
     */
    public boolean checkGooglePlayServicesAvailable()
    {
        // Returns false only when the status is a user-recoverable error, after showing the
        // resolution dialog. Success and non-recoverable errors both return true.
        final int connectionStatusCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);

        if (GooglePlayServicesUtil.isUserRecoverableError(connectionStatusCode))
        {
            showGooglePlayServicesAvailabilityErrorDialog(connectionStatusCode);

            // Don't automatically connect... wait until re-checked working...
            return false;
        }
        else
        {
            // GPS available
            return true;
        }
    }

    /*****
     * This method is a hook for background threads and async tasks that need to provide the
     * user a response UI when an error occurs.
     *
     * @param connectionStatusCode - Is the error code which should be resolved by the user.
     */
    void showGooglePlayServicesAvailabilityErrorDialog(final int connectionStatusCode)
    {
        // Posted to the UI thread because the caller may be on a background thread.
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                // The dialog's result returns to onActivityResult with
                // REQUEST_GOOGLE_PLAY_SERVICES.
                Dialog dialog = GooglePlayServicesUtil.getErrorDialog(connectionStatusCode,
                        GameActivity.this,
                        REQUEST_GOOGLE_PLAY_SERVICES);
                dialog.show();
            }
        });
    }

    /**
     * Resets the static completion flag and then either marks it complete at once, when both
     * storage permissions are held, or starts a request whose result sets it in
     * onRequestPermissionsResult.
     */
    public void obtainAccessPermissions()
    {
        permissionsCompleted = false;

        // Both read and write access must already be granted to skip the request.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)
        {
            permissionsCompleted = true;
            Log.d(TAG, "Storage Access Permissions already granted - nothing more to do!");
        }
        else
        {
            Log.d(TAG, "Storage Access Permissions currently NOT granted!");

            //
            // When the system would not show a rationale itself, we show our own message
            // first and request the permissions once the user clicks OK.
            //
            if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE))
            {
                // The rationale check is false on the first request, so the app's own message is
                // shown first. The system request follows only after OK is pressed.
                showMessageOKCancel(getString(R.string.allow_access),
                        new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                Log.d(TAG, "Call to Our Access Permissions click callback");
                                Log.d(TAG, "About to requestPermissions manually");
                                ActivityCompat.requestPermissions(
                                        GameActivity.this,
                                        PERMISSIONS_STORAGE,
                                        REQUEST_CODE_ASK_PERMISSIONS_STORAGE);
                                Log.d(TAG, "Call to requestPermissions done");
                            }
                        });
            }
            else
            {
                // When a rationale should be shown, the request is made at once, without the
                // custom message.
                ActivityCompat.requestPermissions(this, PERMISSIONS_STORAGE, REQUEST_CODE_ASK_PERMISSIONS_STORAGE);
            }
        }
    }


    // Request code for the storage permissions request.
    private final int REQUEST_CODE_ASK_PERMISSIONS_STORAGE = 0x00005209;
    /**
     * Shows a message with a single OK button that runs okListener.
     */
    private void showMessageOKCancel(String message, DialogInterface.OnClickListener okListener)
    {
        new android.app.AlertDialog.Builder(GameActivity.this)
                .setMessage(message)
                .setPositiveButton("OK", okListener)
                .create()
                .show();
    }

    /**
     * An empty result array, as when the request is interrupted, counts as not granted. Otherwise
     * any single denial gives false.
     */
    private static boolean verifyPermissions(int[] grantResults)
    {
        // At least one result must be checked.
        if (grantResults.length < 1)
        {
            return false;
        }

        // Verify that each required permission has been granted, otherwise return false.
        for (int result : grantResults)
        {
            if (result != PackageManager.PERMISSION_GRANTED)
            {
                return false;
            }
        }

        return true;
    }

    /**
     * Read and write storage, requested together with one request code.
     */
    private static String[] PERMISSIONS_STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    /**
     * Set true once permissions are held or any answer arrives. obtainAccessPermissions resets it.
     */
    private static boolean permissionsCompleted = false;

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults)
    {
        // Only the storage request code is handled here. Other codes go to the platform.
        switch (requestCode)
        {
            case REQUEST_CODE_ASK_PERMISSIONS_STORAGE:
            {
                // Check if all permissions are granted.
                if (verifyPermissions(grantResults))
                {
                    Log.d(TAG, "Storage Access Permissions Request was GRANTED!");
                }
                else
                {
                    Log.d(TAG, "Storage Access Permissions Request was DENIED!");
                }

                // We note this as being complete even in the DENIED case.
                permissionsCompleted = true;

                break;
            }
            default:
            {
                // Passes other request codes to the base implementation.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }

    //
    // Returns 1 once the permissions request has completed, otherwise 0.
    //
    public static int getPermissionsCompletedState()
    {
        // Returns 1 when completed and 0 otherwise. A refused request still counts as completed.
        return permissionsCompleted ? FNPERMISSIONSSTATE_PASSED : FNPERMISSIONSSTATE_AWAITINGRESULT;
    }

    /**
     * Returns 1 unless the permission request is still pending. On the first call after
     * completion, it prepares the expansion file for the native side once, then latches so later
     * calls only return 1.
     */
    public int updatePermissionsAccess(Context context)
    {
        int result = FNPERMISSIONSSTATE_PASSED;

        if (!m_permissionsHaveBeenHandled)
        {
            int permissionsCompletedState = getPermissionsCompletedState() ;

            if (permissionsCompletedState != FNPERMISSIONSSTATE_AWAITINGRESULT)
            {
                // Uses the main and patch versions parsed in onCreate.
                ExpansionFile.prepareExpansionFileForFusion(context, m_mainVersion, m_patchVersion);
                m_permissionsHaveBeenHandled = true;
            }
            else
            {
                // Still waiting, so the caller sees 0 and the preparation is retried on a later
                // call.
                result = FNPERMISSIONSSTATE_AWAITINGRESULT;
            }
        }

        return result;
    }
}
