/*
 * Shows a manga catalog in three swipeable tabs (all, rank, new) and keeps their lists in static
 * fields of ApplicationParams. A background load task picks the source and reads three cached JSON
 * files, downloading them first when they are missing or too small. It then filters each list by
 * the selected status and builds fresh tab fragments. A popup menu opens the Filter screen or
 * clears the cache and reloads. The isRefresh flag and the "LostConnect" preference decide when a
 * reload clears the lists or retries. A separate thread trims cached book folders once the cache
 * reaches 100 MB.
 */
package com.elraro;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.ads.AdRequest;
import com.google.ads.AdView;
import com.google.gson.Gson;
import com.elraro.data.JSONfunctions;
import com.elraro.data.MangaDownloadDAO;
import com.elraro.entry.CatalogEntry;
import com.elraro.entry.CatalogResponse;
import com.elraro.entry.CatalogResponseNew;
import com.elraro.entry.MangaDownloadDb;
import com.elraro.entry.SourceEntry;
import com.elraro.entry.SourceResponse;
import com.elraro.ui.MainMenu;
import com.elraro.ui.ScreenSlidePagerAdapter;
import com.elraro.util.ApplicationParams;
import com.elraro.util.Def;
import com.elraro.util.DefUrl;
import com.elraro.util.FileUtil;
import com.elraro.util.Util;

import java.io.File;
import java.io.FileFilter;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * Activity for the catalog screen; it is its own click listener for the three tab buttons.
 */
public class Catalog extends MainActivity implements View.OnClickListener {
	
	/**
	 * Ad banner; it is hidden whenever the HAS_USER_PAID preference is true.
	 */
	AdView adView;
	
	LinearLayout btnAll;
	LinearLayout btnRank;
	LinearLayout btnNew;
	LinearLayout btnFilter;
	LinearLayout btnRefresh;

	private ViewPager mPager;
	private ScreenSlidePagerAdapter mPagerAdapter;
	
	SharedPreferences sharedPreferences;
	
	ImageView lineBar;
	
	/**
	 * Current tab: 0 all, 1 rank, 2 new; kept in step with the pager by onClick and the page
	 * change listener.
	 */
	int pagerViewIndex = 0;
	/**
	 * Overwritten in onCreate with the layout height of the new-tab button; setTabLayout restores
	 * every tab to this height.
	 */
	int defaultTabHight = 50;
	
	/**
	 * When true, the next load clears the stored lists and tabs before reading; set by refresh and
	 * by a Filter result of 2, cleared after a load that shows data.
	 */
	boolean isRefresh = false;
	
	/**
	 * Rebuilt on every More click; filter, refresh and orientation changes dismiss it.
	 */
	private PopupWindow pw;
	
	private View popupView;
	private LayoutInflater inflaterPopup;
	
	
	boolean isShowSearch = false;
	public EditText inputSearch;
	List<Fragment> fragments;
	
	/**
	 * Static so finishedCatalog can reach the last instance that ran onCreate; it is null until
	 * then.
	 */
	private static Activity mActivity;
	
	/**
	 * Inflates the menu and builds a new PopupWindow on each click, so the button fields always
	 * point at the popup that is showing.
	 */
	View.OnClickListener moreClick = new View.OnClickListener() {		
		@Override
		public void onClick(View v) {
			inflaterPopup = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
			popupView = inflaterPopup.inflate(R.layout.menu_catalog, null, false);
			btnFilter = (LinearLayout) popupView.findViewById(R.id.btnFilter);
			btnFilter.setOnClickListener(filterClick);
			btnRefresh = (LinearLayout) popupView.findViewById(R.id.btnRefresh);
			btnRefresh.setOnClickListener(refreshList);
			
			pw = new PopupWindow(Catalog.this);
			pw.setBackgroundDrawable(getResources().getDrawable(R.drawable.white_color));
			pw.setTouchable(true);
			pw.setFocusable(true);
			pw.setOutsideTouchable(true);
			pw.setTouchInterceptor(new View.OnTouchListener() {						
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					boolean ret = false;
					if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {							
						pw.dismiss();
						ret = true;
					}
					return ret;
				}
			});		
			pw.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
			pw.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
	        // This later call overrides the setOutsideTouchable(true) above, so false is the value
	        // in effect when the popup is shown.
	        pw.setOutsideTouchable(false);
			pw.setContentView(popupView);
			// Anchored below lineBar and shifted right by lineBar's full width.
			pw.showAsDropDown(lineBar, lineBar.getWidth(), 0);
		}
	};
	
	/**
	 * Request code 1; onActivityResult reloads the catalog when Filter returns, and refreshes it
	 * fully when the result code is 2.
	 */
	View.OnClickListener filterClick = new View.OnClickListener() {		
		@Override
		public void onClick(View v) {
			if(pw != null && pw.isShowing()){
				pw.dismiss();
			}
			Intent intent = new Intent(Catalog.this, Filter.class);
		    startActivityForResult(intent, 1);
		}
	};
	

	View.OnClickListener searchClick = new View.OnClickListener() {		
		@Override
		public void onClick(View v) {
			if(!isShowSearch){
				showSearch();
			}else{
				hideSeach();
			}
		}
	};
	
	/**
	 * Forces a fresh download: the cache files go first, so checkExistsFileCache fails and the
	 * task fetches all three lists again, while isRefresh makes it drop the stored lists.
	 */
	View.OnClickListener refreshList = new View.OnClickListener() {		
		@Override
		public void onClick(View v) {
			if(pw != null && pw.isShowing()){
				pw.dismiss();
			}
			removeFileJson(ApplicationParams.selectedSource.id);
			isRefresh = true;
			pagerViewIndex = 0;
			setTabLayout(pagerViewIndex);
			mPager.setCurrentItem(pagerViewIndex);
			
			LoadCatalogAllTabAsyncTask allTabAsyncTask = new LoadCatalogAllTabAsyncTask();
			allTabAsyncTask.execute(null, null, null);
		}
		
		// Picks the directory with the same rule as writeFileToSDCard and checkExistsFileCache, so
		// the names it deletes match the files written there. Exceptions are ignored.
		private void removeFileJson(int sourceId){
			try {
				File cacheDir;
				if (Environment.getExternalStorageState().equals(
						android.os.Environment.MEDIA_MOUNTED)) {
					cacheDir = Util.getDataCacheDir();
				} else {
					cacheDir = getCacheDir();
				}
				File cacheFile = new File(cacheDir,
						DefUrl.FILE_CACHE_CATALOG_GET_ALL + sourceId);
				if (cacheFile.exists()) {
					cacheFile.delete();
				}
				cacheFile = new File(cacheDir,
						DefUrl.FILE_CACHE_CATALOG_GET_RANK + sourceId);
				if (cacheFile.exists()) {
					cacheFile.delete();
				}
				
				cacheFile = new File(cacheDir,
						DefUrl.FILE_CACHE_CATALOG_GET_UPDATE + sourceId);
				if (cacheFile.exists()) {
					cacheFile.delete();
				}
			} catch (Exception e) {}
		}
	};
	
	// Once the cache reaches 100 MB, delete book folders that are not in the download list
	Thread threadCheckDataOffline = new Thread(new Runnable() {
				
		@Override
		public void run() {
			// Size in whole megabytes by integer division, e.g. 104,857,599 bytes gives 99 and
			// nothing is deleted.
			File fileNoMedia = Util.getCacheDir();
			long cacheSize = FileUtil.getFolderSize(fileNoMedia) / (1024 * 1024);
			File fileBookDir = Util.getBookCacheDir("");
			if(cacheSize >= 100){
				if(!fileBookDir.exists()){
					return ;
				}
				
				
				MangaDownloadDAO mangaDownloadDAO = new MangaDownloadDAO(Catalog.this);
				// Download records; a folder survives only if its numeric suffix equals some
				// record's manga id.
				List<MangaDownloadDb> list = mangaDownloadDAO.getAllMangaDownload();
				int i, j;
				// Only directories count, so loose files in the book cache are never removed.
				File[] listFile = fileBookDir.listFiles(new FileFilter() {
					
					@Override
					public boolean accept(File pathname) {
						return pathname.isDirectory();
					}
				});
				
				String folderBookName = "";
				if(listFile != null){
					for (i = 0; i < list.size(); i++) {
						for (j = 0; j < listFile.length; j++) {
							if(listFile[j] != null){
								try {
									folderBookName = listFile[j].getName();
									// A folder "<manga name>_42", as the download names it,
									// becomes 42. A folder that matches a download record is set
									// to null and kept. A name that does not end in an int throws,
									// stays in the array, and is removed below.
									folderBookName = folderBookName.substring(folderBookName.lastIndexOf("_") + 1);
									if(list.get(i).getManagaId() == Integer.parseInt(folderBookName)){
										listFile[j] = null;
									}
								} catch (Exception e) {}
							}
						}
					}
				}
				
				// Folders still non-null matched no record. Each is removed by an "rm -r" process
				// that is not waited on, so deletion can still run after the loop ends;
				// IOException is ignored.
				for (i = 0; listFile != null && i < listFile.length; i++) {
					if(listFile[i] != null && listFile[i].exists()){
						String[] cmd = {"rm", "-r", listFile[i].getPath()};
						Runtime runtime = Runtime.getRuntime();
						try {
							runtime.exec(cmd);
						} catch (IOException e) {
						}
					}
				}
			}
		}
	});


	/**
	 * Reverses showSearch: it restores the title widgets, hides the keyboard, empties the field,
	 * and moves the search button left by its own width plus 2 through its right margin.
	 */
	public void hideSeach(){
		inputSearch.setVisibility(View.GONE);
		logo.setVisibility(View.VISIBLE);
		tvTitleBar.setVisibility(View.VISIBLE);
		btn_narrow.setVisibility(View.VISIBLE);
		btnMore.setVisibility(View.VISIBLE);
		btnSearch.setImageResource(R.drawable.btn_search_bg);
		isShowSearch = false;
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(inputSearch.getWindowToken(), 0);
		
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(btnSearch.getWidth(), btnSearch.getHeight()); 
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 1);
		params.addRule(RelativeLayout.CENTER_VERTICAL, 1);
		params.setMargins(0, 0, btnSearch.getWidth() + 2, 0);
		inputSearch.setText("");
		btnSearch.setLayoutParams(params);
	}
	
	
	/**
	 * Hides only the keyboard; the search field and button stay as they are.
	 */
	public void hideKeypadSearch(){
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(inputSearch.getWindowToken(), 0);
	}
	
	/**
	 * The search field replaces the logo, title, arrow and More button. The button turns into a
	 * cancel icon and gets a zero right margin so it sits at the right edge.
	 */
	private void showSearch(){		
		inputSearch.setVisibility(View.VISIBLE);
		isShowSearch = true;
		logo.setVisibility(View.INVISIBLE);
		tvTitleBar.setVisibility(View.INVISIBLE);
		btn_narrow.setVisibility(View.INVISIBLE);
		btnMore.setVisibility(View.INVISIBLE);
		btnSearch.setImageResource(R.drawable.btn_text_cancel_bg);
		inputSearch.requestFocus();
		
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.showSoftInput(inputSearch, 0);
		
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(btnSearch.getWidth(), btnSearch.getHeight()); 
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 1);
		params.addRule(RelativeLayout.CENTER_VERTICAL, 1);
		// The new layout params reuse the button's current width and height, so the size stays the
		// same and only the margin changes.
		params.setMargins(0, 0, 0, 0);
		btnSearch.setLayoutParams(params);
	}
	
	/** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);        

        setContentView(R.layout.catalog);
        
        Util.startFlurryAgent(this);
        		
        logo = (ImageView) findViewById(R.id.logo);
        logo.setOnClickListener(menuMeowClick);
        
        mainMenu = (MainMenu) findViewById(R.id.mainMenu);
        boxBody = (RelativeLayout) findViewById(R.id.boxBody);

		// the overlay of the content view, when user clicks the content
		// view, or swipes the content view when the menu is opened/visible,
		// the menu will close
		contentViewOverlay = (RelativeLayout) findViewById(R.id.contentOverlay);
		bindContentViewOverlayOnTouchWhenMenuOpened();
		
		// Each new catalog starts with no genre filter and status 0, which the filterTab methods
		// treat as no status filter.
		resetFilter();
        
        final Display display = getWindowManager().getDefaultDisplay();        
        // Each tab gets a third of the display width, e.g. 720 px gives 240 px per tab.
        int barWidth = display.getWidth()/3;
        
        //get share reference
		sharedPreferences = getSharedPreferences(Def.SHARE_REF_NAME,
				MODE_PRIVATE);
		
		// Limits default to 4, 3 and 3 when not stored.
		ApplicationParams.maxDownloadItem = sharedPreferences.getInt("MaxDownloadItem", 4);
		
		ApplicationParams.totalFavoriteItem = sharedPreferences.getInt("TotalFavoriteItem", 3);
		
		ApplicationParams.totalRecentItem = sharedPreferences.getInt("TotalRecentItem", 3);
		
		boolean isPurchased = sharedPreferences.getBoolean("HAS_USER_PAID", false);
		
		adView = (AdView)this.findViewById(R.id.adView);
		AdRequest rq = new AdRequest();		
		// The ad is requested before the purchase check and only hidden afterward.
		adView.loadAd(rq);
		
		if(isPurchased){
			adView.setVisibility(View.GONE);
		}
		
        tvTitleBar = (TextView) findViewById(R.id.title_bar);
        tvTitleBar.setText(R.string.menu_catalog);
        btn_narrow = (ImageView) findViewById(R.id.btn_narrow);
        btnMore = (ImageButton) findViewById(R.id.catalog_button_more);
        btnSearch = (ImageButton) findViewById(R.id.catalog_button_search);
        inputSearch = (EditText) findViewById(R.id.inputSearch);
        inputSearch.setText(null);
        lineBar = (ImageView) findViewById(R.id.lineBar); 
        
        btnAll = (LinearLayout) findViewById(R.id.btn_all);
        btnRank = (LinearLayout) findViewById(R.id.btn_rank);
        btnNew = (LinearLayout) findViewById(R.id.btn_new);
        
        // Read after inflation and before setBarWidth or setTabLayout change any tab height.
        defaultTabHight = btnNew.getLayoutParams().height;
        
        setBarWidth(barWidth);
        
        btnAll.setOnClickListener(this);
        btnRank.setOnClickListener(this);
        btnNew.setOnClickListener(this);
        
        btnMore.setOnClickListener(moreClick);
        btnSearch.setOnClickListener(searchClick);
                
        mPager = (ViewPager)findViewById(R.id.viewPager);
        
        // Set before the load starts, so finishedCatalog works from here on.
        mActivity = this;
        //check internet is ok
        if (isConnectingToInternet()) {
        	
        	try {
        		// Started only when some network is connected. Otherwise LostConnect is stored,
        		// and onResume, which runs right after onCreate, starts a load from whatever cache
        		// exists.
        		LoadCatalogAllTabAsyncTask allTabAsyncTask = new LoadCatalogAllTabAsyncTask();
                allTabAsyncTask.execute(null, null, null);
			} catch (Exception e) {}
        	
        	try {
        		// The thread object is a field and can be started once, so this is its only start.
        		threadCheckDataOffline.start();
			} catch (Exception e) {}
            
    	} else {
            // lost connect
			SharedPreferences.Editor edit = sharedPreferences.edit();
			// commit writes the flag synchronously, before onResume reads it.
			edit.putBoolean("LostConnect", true);
			edit.commit();
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
			alertDialogBuilder
					.setMessage(
							getResources().getString(
									R.string.message_internet_require))
					.setCancelable(false)
					.setPositiveButton("Yes",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									// Opens the wireless settings; coming back runs onResume,
									// which reloads because LostConnect is still true.
									startActivity(new Intent(
											Settings.ACTION_WIRELESS_SETTINGS));
								}
							})
					.setNegativeButton("No",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									dialog.cancel();
								}
							});

			AlertDialog alertDialog = alertDialogBuilder.create();

			alertDialog.show();
    	}
        
    }
    
    /**
     * Exceptions are swallowed, e.g. if genresFilter is null the status is not reset either.
     */
    private void resetFilter(){
    	try {
    		ApplicationParams.genresFilter.clear();
    		ApplicationParams.selectedCatalogStatus = 0;
		} catch (Exception e) {}
    }
    
    
    
    public void setBarWidth(int w){
        ViewGroup.LayoutParams lp = btnAll.getLayoutParams();
        lp.width = w;
        btnAll.setLayoutParams(lp);
        
		lp = btnRank.getLayoutParams();
        lp.width = w;
        btnRank.setLayoutParams(lp);
        
        lp = btnNew.getLayoutParams();
        lp.width = w;
        btnNew.setLayoutParams(lp);        
    }
    
    /**
     * Runs on the UI thread from onPostExecute. It builds three new tab fragments and a new
     * adapter on each load, so every tab reads the lists that are current at that moment.
     */
    private void initData(){    	
		try {
			if(fragments != null){
				fragments.clear();
			}
		} catch (Exception e) {
		}
	    inputSearch.setText("");
	    fragments = new ArrayList<Fragment>();
		fragments.add(new CatalogTab1());
	   	fragments.add(new CatalogTab2());
	   	fragments.add(new CatalogTab3());
        
	   	mPagerAdapter = new ScreenSlidePagerAdapter(getSupportFragmentManager(), fragments);        
	   	
	   	// A limit equal to the page count (3) keeps every tab built while the user swipes.
	   	mPager.setOffscreenPageLimit(fragments.size());
	   	mPager.setAdapter(mPagerAdapter);
        mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int arg0) {

				
				pagerViewIndex = arg0;
				setTabLayout(pagerViewIndex);				
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				
			}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {
				
			}
		});
    }
	
	/**
	 * Each tab button sets the index, marks the tab, and moves the pager to it.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_all:
			pagerViewIndex = 0;
			setTabLayout(pagerViewIndex);
			mPager.setCurrentItem(pagerViewIndex);
			break;
		case R.id.btn_rank:
			pagerViewIndex = 1;
			setTabLayout(pagerViewIndex);
			mPager.setCurrentItem(pagerViewIndex);
			break;
		case R.id.btn_new:
			pagerViewIndex = 2;
			setTabLayout(pagerViewIndex);
			mPager.setCurrentItem(pagerViewIndex);
			break;
		default:
			break;
		}		
	}
	
	/**
	 * Resets all three tabs to defaultTabHight, then makes the selected one 2 shorter, e.g. 50
	 * becomes 48. A position outside 0 to 2 leaves all three at the default.
	 */
	public void setTabLayout(int pos){
		ViewGroup.LayoutParams lp; 
    	lp = btnAll.getLayoutParams();
    	lp.height = defaultTabHight;
		btnAll.setLayoutParams(lp);
		
		lp = btnRank.getLayoutParams();
    	lp.height = defaultTabHight;
		btnRank.setLayoutParams(lp);
		
		lp = btnNew.getLayoutParams();
    	lp.height = defaultTabHight;
		btnNew.setLayoutParams(lp);
		
		switch (pos) {
		case 0:			
	    	lp = btnAll.getLayoutParams();
	    	lp.height = lp.height - 2;
			btnAll.setLayoutParams(lp);
			break;
		case 1:
			lp = btnRank.getLayoutParams();
	    	lp.height = lp.height - 2;
			btnRank.setLayoutParams(lp);
			break;
		case 2:
			lp = btnNew.getLayoutParams();
	    	lp.height = lp.height - 2;
			btnNew.setLayoutParams(lp);
			break;
		default:
			break;
		}		
	}
	
	/**
	 * Any returned result reloads the catalog at tab 0. Without isRefresh the stored lists are not
	 * null, so the load reuses them and only rebuilds the tabs.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		try {
			if(resultCode == 2){
				isRefresh = true;
			}
			
			if(isRefresh){
				// Clears the pager's current pages before the refreshed tabs are built.
				mPager.removeAllViews();
			}
			pagerViewIndex = 0;			
			setTabLayout(pagerViewIndex);
			mPager.setCurrentItem(pagerViewIndex);
			LoadCatalogAllTabAsyncTask allTabAsyncTask = new LoadCatalogAllTabAsyncTask();
			allTabAsyncTask.execute(null, null, null);
		} catch (Exception e) {}	
	}
	
	/**
	 * Requires onCreate to have run in some instance, since it finishes the one stored in
	 * mActivity.
	 */
	public static void finishedCatalog(){
		mActivity.finish();
	}

	@Override
	protected void onPause() {
		super.onPause();
		closeMenu();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		AdRequest rq = new AdRequest();		
		adView.loadAd(rq);
		
		MainActivity.menuItemSelected = 0;
		
		tvTitleBar = (TextView) findViewById(R.id.title_bar);
        
        // Retries the load while the last attempt left LostConnect true, e.g. after the
        // no-connection dialog.
        boolean isLostConnect = sharedPreferences.getBoolean("LostConnect", false);
        if (isLostConnect) {
        	pagerViewIndex = 0;			
			setTabLayout(pagerViewIndex);
			mPager.setCurrentItem(pagerViewIndex);
			LoadCatalogAllTabAsyncTask allTabAsyncTask = new LoadCatalogAllTabAsyncTask();
			allTabAsyncTask.execute(null, null, null);
		}
        
        // Read fresh from preferences because checkPurchase can change HAS_USER_PAID.
        boolean isPurchased = getSharedPreferences(Def.SHARE_REF_NAME, MODE_PRIVATE).getBoolean("HAS_USER_PAID", false);
		if(!isPurchased){
			checkPurchase();
		}
        
        //check purchase
        if(isPurchased && adView != null){
        	adView.setVisibility(View.GONE);
        }    
	}
	
	/**
	 * Runs RestoreVersion on a background thread, then rereads HAS_USER_PAID and hides the ad if
	 * the purchase is now recorded.
	 */
	private void checkPurchase() {
		try {
			Thread thread = new Thread(new Runnable() {					
				@Override
				public void run() {
					RestoreVersion.restoreVersion(Catalog.this);
					boolean isPurchased = sharedPreferences.getBoolean("HAS_USER_PAID", false);
					if(isPurchased && adView != null){
			        	adView.setVisibility(View.GONE);
			        }
				}
			});
			thread.start();
		} catch (Exception e) {
			
		}
	}
	
	/**
	 * Both orientations recompute the tab width from the new display width and close the popup,
	 * whose position came from the old layout.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		switch (newConfig.orientation) {
	    case Configuration.ORIENTATION_LANDSCAPE:
	    {
	    	final Display display = getWindowManager().getDefaultDisplay();        
	        int barWidth = display.getWidth()/3;
	        setBarWidth(barWidth);
	        if(pw != null && pw.isShowing()){
				pw.dismiss();
			}
	    }	   
	        break;
	    case Configuration.ORIENTATION_PORTRAIT:
	    {
	    	final Display display = getWindowManager().getDefaultDisplay();        
	        int barWidth = display.getWidth()/3;
	        setBarWidth(barWidth);
	        if(pw != null && pw.isShowing()){
				pw.dismiss();
			}
	    }	   
	        break;
	    default:
	        break;
	    }
	}
	
	/**
	 * Returns true as soon as any network reports CONNECTED; false when the service or the network
	 * array is null.
	 */
	public boolean isConnectingToInternet() {
		 ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		 
		 if (cm != null) {
		        NetworkInfo[] anwi = cm.getAllNetworkInfo();

		        if (anwi != null) {
		            for (int i = 0; i < anwi.length; i++) {
		                if (anwi[i].getState() == NetworkInfo.State.CONNECTED) {
		                    return true;
		                }
		            }
		        }
		    }
		    return false;
	 }
	
	/**
	 * onPreExecute shows a dialog, doInBackground fills the three static lists, onProgressUpdate
	 * shows the bytes downloaded, and onPostExecute builds the tabs or warns about the connection.
	 */
	public class LoadCatalogAllTabAsyncTask extends AsyncTask<Void, Integer, Void> {
        Dialog mProgressDialog;
        TextView tvPercent;
        /**
         * Set only by getDataFromOnlineSaveToOffline when a download stream is null.
         */
        boolean LostConnect = false;
		@Override
		protected void onPostExecute(Void result) {
			try {
				// The dialog closes in both outcomes, before the toast or the tab rebuild.
				mProgressDialog.dismiss();
				// A load served from cache never sets this, so the toast appears only after a
				// failed download.
				if (LostConnect) {
					Toast.makeText(Catalog.this,
							getResources().getString(
									R.string.message_cannot_connect_internet),
							Toast.LENGTH_LONG).show();
				} else {					
					doShowData();
					isRefresh = false;
					// A load that shows the lists, from the cache too, ends the lost connection.
					SharedPreferences.Editor edit = sharedPreferences.edit();
					edit.putBoolean("LostConnect", false);
					edit.commit();
				}
			} catch (Exception e) {}
		}
		
		private void doShowData(){
			try {
				initData();
			} catch (Exception e) {}
		}
        
		@Override
		protected void onPreExecute() {
			try {
				// The dialog can be cancelled, but that does not stop the task.
				mProgressDialog = new Dialog(Catalog.this,R.style.Theme_Dialog);
				mProgressDialog.setContentView(R.layout.custom_dialog);
				mProgressDialog.setCancelable(true);	        
				tvPercent = (TextView) mProgressDialog.findViewById(R.id.tvPercent);
				tvPercent.setText("Loading data...");	       
				if (mProgressDialog != null) {
					mProgressDialog.show();
				}
	        } catch (Exception e) {}
		}
		
		@Override
		protected Void doInBackground(Void... params) {
			doLoadData();
			return null;
		}
		
		private void doLoadData(){
			try {
				Thread.sleep(120);
			} catch (Exception e) {
				
			}
			try {
				Gson gson = new Gson();
				//Get selected source
				getSourceData(gson);
				// Stays 1 if no source could be set and reading its id throws.
				int sourceId = 1;
				try {
					sourceId = ApplicationParams.selectedSource.id;
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				//Check reload data
				if(isRefresh){
					
					// Fragments and adapter belong to the UI, so they are cleared there while this
					// thread drops the lists.
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							// No tabs were built yet when every earlier load failed.
							if(mPagerAdapter != null){
								fragments.clear();
							    mPagerAdapter.notifyDataSetChanged();
							}
						}
					});
					
					if(ApplicationParams.categoryTab1Entries != null){					
						ApplicationParams.categoryTab1Entries.clear();
					}
					if(ApplicationParams.categoryTab2Entries != null){					
						ApplicationParams.categoryTab2Entries.clear();
					}
					if(ApplicationParams.categoryTab3Entries != null){					
						ApplicationParams.categoryTab3Entries.clear();
					}
					
					// The lists are nulled so that the null checks below reread all three files.
					ApplicationParams.categoryTab1Entries = null;
					ApplicationParams.categoryTab2Entries = null;
					ApplicationParams.categoryTab3Entries = null;
					System.gc();
				}
				
				// Downloads only when any of the three cache files is missing or below its minimum
				// size.
				if (!checkExistsFileCache(Integer.toString(sourceId))) {
					//Get data from online save to offline
					getDataFromOnlineSaveToOffline(sourceId);
				}
				
				// Each list is read only if still null, so without a refresh the lists from an
				// earlier load are kept.
				if(ApplicationParams.categoryTab1Entries == null) {
					//read data from offline
					readDataTab1FromFile(gson, sourceId);
				}
				
				if(ApplicationParams.categoryTab2Entries == null) {					
					//read data from offline
					readDataTab2FromFile(gson, sourceId);
				}
				
				if(ApplicationParams.categoryTab3Entries == null) {					
					//read data from offline
					readDataTab3FromFile(gson, sourceId);
				}
				
				// Second attempt: if any file failed to parse, e.g. a cached file that is not
				// valid JSON, download all three again and reread the lists still missing.
				if(ApplicationParams.categoryTab1Entries == null || ApplicationParams.categoryTab2Entries == null || ApplicationParams.categoryTab3Entries == null) {					
					//Get data from online save to offline
					getDataFromOnlineSaveToOffline(sourceId);
					
					if(ApplicationParams.categoryTab1Entries == null) {
						//read data from offline
						readDataTab1FromFile(gson, sourceId);
					}
					
					if(ApplicationParams.categoryTab2Entries == null) {					
						//read data from offline
						readDataTab2FromFile(gson, sourceId);
					}
					
					if(ApplicationParams.categoryTab3Entries == null) {					
						//read data from offline
						readDataTab3FromFile(gson, sourceId);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		/**
		 * Downloads the three lists in turn; each request is made only if the previous stream was
		 * non-null. For source 3 the first URL is URL_CATALOG_GET_ALL + "3n.json". LostConnect is
		 * stored as true only when the first request fails, and as false when all three succeed.
		 */
		private void getDataFromOnlineSaveToOffline(int sourceId){
			try {				
				String urlGet = DefUrl.URL_CATALOG_GET_ALL + Integer.toString(sourceId) + "n.json";
				InputStream is = JSONfunctions.getJSONInputStreamfromURLMethodGet(urlGet);
				// Reset so the progress text counts only this download.
				totalDownload = 0;
				
				if(is != null) {
					writeFileToSDCard(DefUrl.FILE_CACHE_CATALOG_GET_ALL + sourceId, is);

					urlGet = DefUrl.URL_CATALOG_GET_RANK + Integer.toString(sourceId) + "r.json";
					InputStream is_r = JSONfunctions.getJSONInputStreamfromURLMethodGet(urlGet);
					if(is_r != null) {
						writeFileToSDCard(DefUrl.FILE_CACHE_CATALOG_GET_RANK + sourceId, is_r);

						urlGet = DefUrl.URL_CATALOG_GET_NEW + Integer.toString(sourceId) + "r.json";
						InputStream catalogNew = JSONfunctions.getJSONInputStreamfromURLMethodGet(urlGet);
						if(catalogNew != null) {
							writeFileToSDCard(DefUrl.FILE_CACHE_CATALOG_GET_UPDATE + sourceId, catalogNew);
							
							SharedPreferences.Editor edit = sharedPreferences.edit();
							edit.putBoolean("LostConnect", LostConnect);
							edit.commit();
						} else {
							LostConnect = true;
						}
					} else {
						LostConnect = true;
					}					
				} else {
					LostConnect = true;
					
					SharedPreferences.Editor edit = sharedPreferences.edit();
					edit.putBoolean("LostConnect", LostConnect);
					edit.commit();
				}
			} catch (Exception e) {

				Toast.makeText(Catalog.this,
						getResources().getString(
								R.string.message_cannot_connect_internet),
						Toast.LENGTH_LONG).show();
			}
		}
		
		/**
		 * The new-list JSON nests its entries under response.results, unlike the other two files.
		 * Any failure leaves the list null for the retry in doLoadData.
		 */
		private void readDataTab3FromFile(Gson gson, int sourceId){
			try {
				InputStream is = FileUtil.readInputStreamFromFile(
						Catalog.this, DefUrl.FILE_CACHE_CATALOG_GET_UPDATE + sourceId);
				InputStreamReader isr = new InputStreamReader(is);
				CatalogResponseNew catalog_new = gson.fromJson(isr, CatalogResponseNew.class);
				isr.close();
				ApplicationParams.categoryTab3Entries = catalog_new.response.results;
				filterTab3Status();
			} catch (Exception e) {}
		}
		
		private void readDataTab2FromFile(Gson gson, int sourceId){
			try {
				InputStream is = FileUtil.readInputStreamFromFile(
						Catalog.this, DefUrl.FILE_CACHE_CATALOG_GET_RANK + sourceId);
				InputStreamReader isr = new InputStreamReader(is);
				CatalogResponse catalog = gson.fromJson(isr, CatalogResponse.class);
				isr.close();
				ApplicationParams.categoryTab2Entries = catalog.results;
				filterTab2Status();
			} catch (Exception e) {}
		}
		
		private void readDataTab1FromFile(Gson gson, int sourceId){
			try {				
						
				InputStream is = FileUtil.readInputStreamFromFile(
						Catalog.this, DefUrl.FILE_CACHE_CATALOG_GET_ALL + sourceId);
				InputStreamReader isr = new InputStreamReader(is);
				CatalogResponse catalog = gson.fromJson(isr, CatalogResponse.class);
				isr.close();
				ApplicationParams.categoryTab1Entries = catalog.results;					
				filterTab1Status();
			} catch (Exception e) {}
		}
		
		long totalDownload = 0;
		/**
		 * Copies the stream in 8 KB chunks into a freshly recreated file, adding each chunk to
		 * totalDownload and publishing progress. The copy stops when read returns 0 or -1.
		 */
		private void writeFileToSDCard(String fileName, InputStream in) {
			FileOutputStream fOut = null;
			try {
				File cacheDir;
				if (Environment.getExternalStorageState().equals(
						android.os.Environment.MEDIA_MOUNTED)) {
					cacheDir = Util.getDataCacheDir();
				} else {
					cacheDir = getCacheDir();
				}
				if (!cacheDir.exists()) {
					cacheDir.mkdirs();
				}
				File myFile = new File(cacheDir, fileName);
				if (myFile.exists()) {
					myFile.delete();
				}
				myFile.createNewFile();
				fOut = new FileOutputStream(myFile, false);
				byte[] buffer = new byte[8192];
				int len1 = -1;
				while ((len1 = in.read(buffer)) > 0) {					
					fOut.write(buffer, 0, len1);
					totalDownload += len1;
					publishProgress(len1);
				}
				fOut.flush();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				try {
					in.close();
					fOut.close();
				} catch (Exception ex) {}
			}
		}
		
		/**
		 * Tries the saved selected source, then the cached source list, then the network. From a
		 * list it picks the entry whose name matches defaultSource ignoring case, else the first,
		 * and saves it so later runs read it directly. For example, sources [A, B] with default
		 * "b" selects B.
		 */
		private void getSourceData(Gson gson){
			try {
				String strSource = FileUtil.readDataFromFileSDcard(Catalog.this, DefUrl.FILE_CACHE_SELECTED_SOURCE);
				if(strSource == null || strSource.equals("")){
					strSource = FileUtil.readDataFromFileSDcard(Catalog.this, DefUrl.FILE_CACHE_SOURCES);
					SourceResponse sourceResponse;
					List<SourceEntry> sourceList;
					if(strSource == null || strSource.equals("")){
						InputStream is = JSONfunctions.getJSONInputStreamfromURLMethodGet(DefUrl.URL_SOURCE_GET);
						InputStreamReader isr = new InputStreamReader(is);
						sourceResponse = gson.fromJson(isr, SourceResponse.class);
						sourceList = sourceResponse.source;
						
						try {
							FileUtil.writeStringToSDCard(Catalog.this, DefUrl.FILE_CACHE_SOURCES, gson.toJson(sourceResponse));
						} catch (Exception e) {}
					} else {
						sourceResponse = gson.fromJson(strSource, SourceResponse.class);
						sourceList = sourceResponse.source;
					}
					int defaultSourceIndex = 0;
					for (int i = 0; i < sourceList.size(); i++) {
						if(sourceList.get(i).name.toLowerCase().equals(ApplicationParams.defaultSource.toLowerCase())){
							defaultSourceIndex = i; 
							break;
						}
					}
					ApplicationParams.selectedSource = sourceList.get(defaultSourceIndex);
					FileUtil.writeStringToSDCard(Catalog.this, DefUrl.FILE_CACHE_SELECTED_SOURCE, gson.toJson(ApplicationParams.selectedSource));
				} else {
					ApplicationParams.selectedSource = gson.fromJson(strSource, SourceEntry.class);
				}
			} catch (Exception e) {}
		}
		
		/**
		 * Status 0 keeps the list; otherwise the list is replaced by a new one holding only
		 * entries whose o equals the selected status.
		 */
		private void filterTab3Status(){
			List<CatalogEntry> tmpListCatalog = new ArrayList<CatalogEntry>();
			if(ApplicationParams.selectedCatalogStatus != 0){
				for (int i = 0; i < ApplicationParams.categoryTab3Entries.size(); i++) {
					if(ApplicationParams.categoryTab3Entries.get(i).o == ApplicationParams.selectedCatalogStatus){
						tmpListCatalog.add(ApplicationParams.categoryTab3Entries.get(i));
					}
				}
				
				ApplicationParams.categoryTab3Entries = tmpListCatalog;
			}
		}
		
		/**
		 * Same rule as filterTab3Status, applied to the rank list.
		 */
		private void filterTab2Status(){
			List<CatalogEntry> tmpListCatalog = new ArrayList<CatalogEntry>();
			if(ApplicationParams.selectedCatalogStatus != 0){
				for (int i = 0; i < ApplicationParams.categoryTab2Entries.size(); i++) {
					if(ApplicationParams.categoryTab2Entries.get(i).o == ApplicationParams.selectedCatalogStatus){
						tmpListCatalog.add(ApplicationParams.categoryTab2Entries.get(i));
					}
				}
				
				ApplicationParams.categoryTab2Entries = tmpListCatalog;
			}
		}
		
		/**
		 * Same rule as the others for the all list, with the count printed before and after.
		 */
		private void filterTab1Status(){
			System.out.println("Before filter count: " + ApplicationParams.categoryTab1Entries.size());
			List<CatalogEntry> tmpListCatalog = new ArrayList<CatalogEntry>();
			if(ApplicationParams.selectedCatalogStatus != 0){
				for (int i = 0; i < ApplicationParams.categoryTab1Entries.size(); i++) {
					if(ApplicationParams.categoryTab1Entries.get(i).o == ApplicationParams.selectedCatalogStatus){
						tmpListCatalog.add(ApplicationParams.categoryTab1Entries.get(i));
					}
				}
				
				ApplicationParams.categoryTab1Entries = tmpListCatalog;
			}
			System.out.println("After filter count: " + ApplicationParams.categoryTab1Entries.size());
		}
		
		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			// Ignores the values passed in and shows the running total, e.g. 20,480 bytes shows
			// "20.00 kb".
			float kb = totalDownload * 1.0f / 1024;
			tvPercent.setText(String.format("%.02f kb", kb));
		}		
	}
	
	@Override
	protected void onDestroy() {
		
		// Releases the ad view before the activity is torn down.
		if(adView != null){
		        adView.destroy();
		}
		Util.endFlurryAgent(this);
		super.onDestroy();
	}
	
	/**
	 * True only if all three files exist and reach at least 10,000, 10,000 and 1,000 bytes. For
	 * example, a 9,999-byte all-list file returns false and forces a download.
	 */
	public boolean checkExistsFileCache(String sourceId) {
		boolean result = false;
		
		// Same directory rule as writeFileToSDCard, so the check looks where the files were
		// written.
		File cacheDir;
		if (Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED)) {
			cacheDir = Util.getDataCacheDir();
		} else {
			cacheDir = getCacheDir();
		}
		
		File cacheFile = new File(cacheDir,
				DefUrl.FILE_CACHE_CATALOG_GET_ALL + sourceId);
		
		if (cacheFile.exists() && cacheFile.length() >= (10 * 1000)) {
			cacheFile = new File(cacheDir,
					DefUrl.FILE_CACHE_CATALOG_GET_RANK + sourceId);
			if (cacheFile.exists() && cacheFile.length() >= (10 * 1000)) {
				cacheFile = new File(cacheDir,
						DefUrl.FILE_CACHE_CATALOG_GET_UPDATE + sourceId);
				if (cacheFile.exists() && cacheFile.length() >= (1 * 1000)) {
					result = true;
				}
			}
		}
		
		return result;
	}
	
}
