/*
 * Static Android helpers: a device ID, locale switching, date formatting and parsing, network and
 * location checks, fonts, storage paths, MD5-named cache files, bitmap decoding, view animations
 * and analytics sessions. Every method is static, and no mutable state is shared; the only fields
 * are a log tag and a hex alphabet. Storage helpers build paths under the root returned by
 * getSdcard and create missing directories. getFileMD5 and getTempFileMD5 pass a URL through
 * MD5_Hash, so the same URL always maps to the same cache file name. Three date helpers use the
 * text pattern "yyyy-MM-dd kk:mm:ss".
 */
package com.elraro.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.format.DateFormat;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.elraro.entry.ChapterEntry;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Util {
	
	/**
	 * Log tag, used only when isLocationDeviceAvailable logs a SecurityException.
	 */
	private static final String TAG = "Util";
	public static final String getDeviceId(Context context)
	{
		final TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		final String tmDevice, androidId;
		// Concatenating with "" turns a null device id into the text "null", so hashCode never
		// sees null; the same applies to androidId below.
		tmDevice = "" + tm.getDeviceId();
		androidId = "" + android.provider.Settings.Secure.getString(context.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
		// The ANDROID_ID hash becomes the most significant 64 bits. The telephony hash, shifted
		// left 32, fills the upper half of the least significant bits and leaves the lower 32 bits
		// zero. The same two inputs always give the same UUID string.
		UUID deviceUuid = new UUID(androidId.hashCode(), ((long)tmDevice.hashCode() << 32));
		String deviceId = deviceUuid.toString();
		return deviceId;
	}
	public static void setFrenchLocale(Activity act) {
		Resources res = act.getResources(); 
		// A copy of the current configuration is edited, so only the locale changes when it is
		// applied to the activity's Resources.
		Configuration conf = new Configuration(res.getConfiguration());
		conf.locale = Locale.FRANCE;
		res.updateConfiguration(conf, null);
	}
	
	/**
	 * Mirrors a position against positionSize, except that 0 stays 0. For example, position 2 with
	 * size 5 returns 3.
	 */
	public static int convertPosition(int position, int positionSize) {
		if (position==0) {
			return position;
		}
		else {
			return positionSize - position;
		}		
	}
	
	public static String getDateNow() {
		// Formats with the default locale; the result is day/month/year with zero-padded fields.
		SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
		String currentDateandTime = sdf.format(new Date());
		return currentDateandTime;
	}
	
	public static String convertToPubDateFormat(Calendar cal) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
		String value = sdf.format(cal.getTime());
		return value;
	}
	
	/**
	 * The argument is a package name; getPackageInfo throws NameNotFoundException when no such
	 * package is installed, which becomes false.
	 */
	public static boolean isAppInstalled(String uri, Context context) {
        PackageManager pm = context.getPackageManager();
        boolean installed = false;
        try {
           pm.getPackageInfo(uri, PackageManager.GET_ACTIVITIES);
           installed = true;
        } catch (PackageManager.NameNotFoundException e) {
           installed = false;
        }
        return installed;
         
    }
	
	/**
	 * Returns src unchanged when it is null or empty, when length is not positive, or when length
	 * is at least the string length. Otherwise it cuts, trims and appends " ...". For example,
	 * "Hello world" with 6 gives "Hello " then "Hello ...", so the result can exceed length by up
	 * to four characters.
	 */
	public static String ellipse(String src, int length) {
		
		String rst = src;
		if (src != null && !src.equals("") && length > 0 && length < src.length()) {
			rst = (String)src.subSequence(0, length);
			rst = rst.trim() + " ...";
		}
		
		return rst;
	}
	
	public static void setLayoutFont(Context context, String font_name, View... params ) {
		// The typeface is loaded once per call from assets/fonts/ and shared by all views passed
		// in; null entries are skipped.
		Typeface tf = Typeface.createFromAsset(context.getAssets(), "fonts/" + font_name);

		for ( View tv : params ) {
			if (tv != null) {
			if (tv instanceof TextView )
				((TextView) tv).setTypeface(tf);
			if (tv instanceof Button)
				((Button) tv).setTypeface(tf);
			if (tv instanceof EditText)
				((EditText) tv).setTypeface(tf);
			if (tv instanceof CheckBox)
				((CheckBox) tv).setTypeface(tf);
			if (tv instanceof CheckedTextView)
				((CheckedTextView) tv).setTypeface(tf);
			}
		}

	}
	
	/**
	 * Only Wi-Fi and mobile networks are checked. getNetworkInfo can return null for a type the
	 * device lacks, which the null checks handle.
	 */
	public static boolean isConnectionAvailable(Context context) {
		
		// Use ConnectivityManager to get an object that indicates Wi-Fi access status.
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network_wifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		NetworkInfo network_mobile = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		boolean isNetWork;

		if (network_wifi != null && network_wifi.isConnected()) {
			isNetWork = true;
        } else if (network_mobile != null && network_mobile.isConnected()) {
        	isNetWork = true;
        } else {
        	isNetWork = false;
        }
		
		return isNetWork;		
	}
	
	public static int getResId(String variableName, Context context, String c) {

        int id = -1;
        try {
            // The argument c is the resource type, such as "drawable". getIdentifier returns 0
            // when no resource matches; -1 is returned only if an exception is thrown.
            id = context.getResources().getIdentifier(variableName, c, context.getApplicationInfo().packageName);
        } catch (Exception e) {
        	e.printStackTrace();
        }
        
        return id;
	}
	
	public static boolean isLocationDeviceAvailable(Context aContext) {
		boolean locationEnable = false;
		try {
			LocationManager manager = (LocationManager) aContext
					.getSystemService(Context.LOCATION_SERVICE);

			// available if either GPS or network location is enabled
			if (manager.isProviderEnabled(LocationManager.GPS_PROVIDER) || manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER))
				locationEnable = true;
		} catch (SecurityException e) {
			// Without permission the SecurityException is logged and the method reports false.
			Log.e(Util.TAG, e.toString());
		}
		
		return locationEnable;
	}
	
	public static boolean isCheckEmail(String email) {
		Pattern p = Pattern.compile("^[A-Z0-9._%+-]+@[A-Z0-9.-]+\\.[A-Z]{2,4}$", Pattern.CASE_INSENSITIVE );
	    Matcher m = p.matcher(email);
	    
	    return m.matches();
	}
	
	public static int convertDpToPx(int dp, Context context) {
		Resources r = context.getResources();
		// applyDimension multiplies dp by the display density, and the cast truncates. At density
		// 1.5, 10 dp gives 15; at 1.33, 3 dp gives 3.99, which becomes 3.
		float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics());
		return (int) px;
	}
	
	public static File getSdcard() {
		return android.os.Environment.getExternalStorageDirectory();
	}
	
	/**
	 * Returns null only when the storage root is null. Otherwise it returns the path whether or
	 * not mkdirs succeeded.
	 */
	public static File getCacheDir() {
		File cache = null;
		File sdcard = Util.getSdcard();
		if (sdcard == null)
			return cache;
		cache = new File(sdcard, "Android/data/com.elraro");
		if (!cache.exists()) {
			cache.mkdirs();
		}
		
		return cache;
	}
	/**
	 * subFolderName and fileName must be non-null, since equals is called on them. An empty
	 * fileName, or a file that does not exist, yields null. Otherwise the existing file under
	 * image/<key>/ is returned, or under image/<key>/<sub>/ when a subfolder is given.
	 */
	public static File getCacheDirPublicationCover(String publicationKey, String subFolderName, String fileName) {
		File cache = null;
		File sdcard = Util.getSdcard();
		if (sdcard == null)
			return cache;
		if (subFolderName.equals("")) {
			if (!fileName.equals("")) {
				cache = new File(sdcard + "/Android/data/com.elraro/image/" + publicationKey + "/", fileName);
			}
		} else {
			if (!fileName.equals("")) {
				cache = new File(sdcard + "/Android/data/com.elraro/image/" + publicationKey + "/" + subFolderName + "/", fileName);
			}
		}
		if (cache != null && !cache.exists()) {
			cache = null;
		}
		return cache;
	}
	
	/**
	 * Removes the whole image/<key> directory tree. It returns true whenever the storage root is
	 * non-null, whatever deleteRecursive managed to delete.
	 */
	public static boolean deletePublicationCover(String publicationKey) {
		boolean st = false;
		
		File sdcard = Util.getSdcard();
		if (sdcard == null)
			return st;
		File cache;
		cache = new File(sdcard + "/Android/data/com.elraro/image/" + publicationKey);
		deleteRecursive(cache);
		st = true;
		return st;
	}
	
	
	/**
	 * Children are deleted before their directory because File.delete removes a directory only
	 * when it is empty.
	 */
	public static void deleteRecursive(File fileOrDirectory) {
		if (fileOrDirectory.isDirectory()) {
			for (File child : fileOrDirectory.listFiles()) {
				deleteRecursive(child);
			}
		}
		fileOrDirectory.delete();
	}
	
	public static String getDatetimeNowAsStringSQLiteDate() {
		long nowMiliseconds = Calendar.getInstance().getTimeInMillis();
		// Uses Android's DateFormat on the current time in milliseconds and the default time zone.
		CharSequence date_cs = DateFormat.format("yyyy-MM-dd kk:mm:ss", nowMiliseconds);
		String out = date_cs.toString();
		return out;
	}
	
	public static Date getDateTimeFromStringSQLiteDate(String sqliteDate) {
		Date out;
		String pattern = "yyyy-MM-dd kk:mm:ss";
		// Parsed with SimpleDateFormat, where kk is the 1 to 24 hour of day; any parse failure
		// returns null.
		SimpleDateFormat df = new SimpleDateFormat(pattern);
		try {
			out = df.parse(sqliteDate);
		} catch(Exception e) {
			out = null;
			e.printStackTrace();
		}
		return out;
	}
	
	public static String getDateTimeFromJavaDate(Date date) {
		String s;
		String pattern = "dd.MM.yyyy - kk:mm";
		// Any exception thrown while formatting, for example for a null date, is printed and the
		// method returns null.
		SimpleDateFormat df = new SimpleDateFormat(pattern);
		try {
			s = df.format(date);
		} catch(Exception e) {
			s=null;
			e.printStackTrace();
		}
		return s;
	}
	
	public static String convertStreamToString(InputStream is) throws IOException 
    {
            // lines are joined without line separators
            BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
            final StringBuilder out = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                    out.append(line);
            }
            
            is.close();
            
            return out.toString();
    }
		
	/**
	 * Copies in 8192-byte chunks until read returns -1. Neither stream is closed or flushed here,
	 * and any exception ends the copy and is discarded.
	 */
	public static void CopyStream(InputStream is, OutputStream os)
	{
	    final int buffer_size=8192;
	    try
	    {
	        byte[] bytes=new byte[buffer_size];
	        for(;;)
	        {
	          int count=is.read(bytes, 0, buffer_size);
	          if(count==-1)
	              break;
	          os.write(bytes, 0, count);
	        }
	    }
	    catch(Exception ex){}
	}
	
	public static String MD5_Hash(String s) {
		// A null input gives an empty string, as does a missing MD5 provider.
		if (s == null)
			return "";
	    MessageDigest m = null;
	 
	    try {
	        m = MessageDigest.getInstance("MD5");

	    } catch (NoSuchAlgorithmException e) {
	        e.printStackTrace();
	        return "";
	    }
	    // getBytes uses the platform default charset. The 16-byte digest becomes 32 hex
	    // characters, lowercased because toHex emits uppercase.
	    m.update(s.getBytes());
	    return Util.toHex(m.digest()).toLowerCase();
	}
	
	/**
	 * Hex digits indexed by nibble value 0 to 15.
	 */
	private static final String HEX = "0123456789ABCDEF"; 
	
	public static String toHex(byte[] buf) { 

		if (buf == null) 
			return ""; 

		// Two characters per byte, so the buffer is sized exactly.
		StringBuffer result = new StringBuffer(2*buf.length);
		for (int i = 0; i < buf.length; i++) { 
			appendHex(result, buf[i]); 
		} 
		return result.toString(); 
	} 
	
	private static void appendHex(StringBuffer sb, byte b) { 
		// Masking with 0x0f after the shift removes sign extension. Byte -1 (0xFF) shifted right
		// by 4 is still -1, but masked gives 15, so the output is "FF".
		sb.append(HEX.charAt((b>>4)&0x0f)).append(HEX.charAt(b&0x0f)); 
	} 
	
	public static Bitmap decodeFile(File f, int imageSize, boolean isListItem) {
		Bitmap bm = null;
		 int width_tmp=0, height_tmp=0;
		try {
			//Decode image size
			long maxSize = 384000;
			if (isListItem)
				maxSize = 2880;

			BitmapFactory.Options o = new BitmapFactory.Options();
			// The first pass reads only the image dimensions into o, without allocating pixels.
			o.inJustDecodeBounds = true;
			FileInputStream fis = new FileInputStream(f);
			BitmapFactory.decodeStream(fis, null, o);
			
			if (fis != null) {
				try {
					fis.close();
				} catch(IOException e) {
					e.printStackTrace();
				}
			}
			
			width_tmp = o.outWidth;
			height_tmp = o.outHeight;
			// Scaling is tried only for images over the pixel limit on platforms before Honeycomb.
			// Everything else goes straight to the plain decode below.
			if (o.outHeight * o.outWidth > maxSize && Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) { 
				int newWidth = 480;
				int newHeight = 800;
				
				// A list item larger than 135 pixels on both sides targets 135x192 instead of
				// 480x800.
				if (isListItem)
					if ( o.outWidth > 135 && o.outHeight > 135) {
						newWidth = 135;
						newHeight = 192;
					}
				Matrix matrix = new Matrix();
				// landscape images swap the target dimensions
				if (o.outWidth > o.outHeight) {
					newWidth = 800;
					newHeight = 480;
					if (isListItem) {
						if (o.outWidth > 135 && o.outHeight > 135) {
							newWidth = 192;
							newHeight = 135;
						}
					}
				} 
				// Scaling happens only when the width exceeds the target width. Each axis is
				// scaled independently, so the output is exactly the target size. For example,
				// 960x1600 scales by 0.5 on both axes to 480x800.
				if (o.outWidth > newWidth) {
					float scaleWidth = ((float) newWidth) / width_tmp;
					float scaleHeight = ((float) newHeight) / height_tmp;
					matrix.postScale(scaleWidth, scaleHeight);
					// The full image is decoded first, then copied through the matrix with
					// filtering enabled.
					bm = Bitmap.createBitmap(BitmapFactory.decodeFile(f.getPath()), 0, 0,width_tmp, height_tmp, matrix, true); 
					return bm;
				}
			}

			// This path handles newer platforms, images under the limit, and images not wider than
			// the target. Any exception leaves bm null.
			BitmapFactory.Options bfOptions = new BitmapFactory.Options();
			bfOptions.inDither = false; // Disable Dithering mode  
			bfOptions.inPurgeable = true; // Tell to gc that whether it needs free memory, the Bitmap can be cleared  
			bfOptions.inInputShareable = true; // Which kind of reference will be used to recover the Bitmap data after being clear, when it will be used in the future  
			bfOptions.inTempStorage = new byte[32 * 1024];
			bm = BitmapFactory.decodeFile(f.getPath(), bfOptions);
		} catch (Exception e) {

		}
		return bm;
	}
	
	public static void shareEmail(Activity activity, String to, String subject, String content) {
		Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);

		// The message/rfc822 type limits the chooser to apps that handle email; the single
		// recipient is wrapped in the array form that EXTRA_EMAIL takes.
		emailIntent.setType("message/rfc822");
		emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { to });
		emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
		emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, content);


		activity.startActivity(Intent.createChooser(emailIntent, "Send mail..."));
	}
	
	public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
	    // Raw height and width of image
	    final int height = options.outHeight;
	    final int width = options.outWidth;
	    int inSampleSize = 1;

	    // Returns 1 when the image fits both requested dimensions. Otherwise the ratio is taken on
	    // the smaller side and rounded. For example, 2000x1000 with a 500x500 request uses height:
	    // 1000/500 gives 2.
	    if (height > reqHeight || width > reqWidth) {

	        // Calculate ratios of height and width to requested height and width
	        if (width > height) {
		        inSampleSize = Math.round((float)height / (float)reqHeight);
	        } else {
		        inSampleSize = Math.round((float)width / (float)reqWidth);
	        }
	    }
	    return inSampleSize;
	}
	
	public static String getDateFromStringSQLiteDate(String sqliteDate) {
		String out = "";
		String pattern = "yyyy-MM-dd kk:mm:ss";
		SimpleDateFormat df = new SimpleDateFormat(pattern);
		Date date_object = new Date();
		try {
			// Parses the stored text and reformats it as day-month-year. Any failure returns the
			// empty string.
			date_object = df.parse(sqliteDate);
			SimpleDateFormat df1 = new SimpleDateFormat("dd-MM-yyyy");
			out = df1.format(date_object);
		} catch(Exception e) {
		}
		return out;
	}
	
	/**
	 * Nothing happens for a null view or a view without a context; the keyboard is hidden for the
	 * window holding the view.
	 */
	public static void hideSoftKeyboard(View view) {
		if (view != null) {
			if (view.getContext() != null) {
				InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(
				        Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(view.getWindowToken(),0);
			}
		}
	}
	
	public static File getFileMD5(String url) {
		String filename = MD5_Hash(url);
		// If getCacheDir returns null, the File constructor treats the name as a relative path
		// with no parent.
		File f = new File(Util.getCacheDir(), filename);
		return f;
	}
	
	public static File getFileMD5Internal(Context context, String url) {
		String filename = MD5_Hash(url);
		// Same MD5 naming as getFileMD5, but under the app's internal cache directory instead of
		// external storage.
		File f = new File(context.getCacheDir(), filename);
		return f;
	}
	public static File getTempCacheDir() {
		File cache = null;
		File sdcard = Util.getSdcard();
		if (sdcard == null)
	        return cache;
		cache = new File(sdcard, "Android/data/com.elraro/temp");
		if (!cache.exists()) {
			cache.mkdirs();
		}
		
		return cache;
	}
	
	public static File getDataCacheDir() {
		File data = null;
		File sdcard = Util.getSdcard();
		if (sdcard == null)
	        return data;
		data = new File(sdcard, "Android/data/com.elraro/data");
		if (!data.exists()) {
			data.mkdirs();
		}
		
		return data;
	}
	
	public static File getBookCacheDir(String bookFolder) {
		File data = null;
		File sdcard = Util.getSdcard();
		if (sdcard == null)
	        return data;
		// bookFolder is appended directly after "library" with no separator, so a value such as
		// "/abc" yields library/abc.
		data = new File(sdcard, "Android/data/com.elraro/library"+bookFolder);
		if (!data.exists()) {
			data.mkdirs();
		}
		
		return data;
	}
	
	public static File getFileByDir(String bookFolder) {
		// Wraps the given path as a File with no directory creation or existence check.
		File data = new File(bookFolder);
		
		return data;
	}
	
	public static File getTempFileMD5(String url) {
		// The "_" prefix keeps these names distinct from getFileMD5 names, and the file lives in
		// the temp directory.
		String filename = "_" + MD5_Hash(url);
		File f = new File(Util.getTempCacheDir(), filename);
		return f;
	}
	
	public static boolean isXlargeScreen(Context context) {
		boolean check = false;
		if (context != null) {
			// A null context reports false.
			check = (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
	                == Configuration.SCREENLAYOUT_SIZE_XLARGE;
		}
		return check;
	}
	
	public static Animation leftRightAnimation(long duration, long startOffset,int animationType, float fromXValue, float toXValue) {
		// Moves horizontally only, with Y fixed at 0. animationType is the TranslateAnimation
		// dimension type applied to all four values.
		Animation anim = new TranslateAnimation
									(animationType, fromXValue,  
								     animationType,  toXValue,  
								     animationType, 0.0f, 
								     animationType, 0.0f); 
		anim.setInterpolator(new AccelerateInterpolator());
		anim.setDuration(duration); 
		anim.setStartOffset(startOffset);
		// fillAfter keeps the view at the end position once the animation finishes.
		anim.setFillAfter(true);
		return anim;
	}
	
	/**
	 * Same translation as leftRightAnimation but without fillAfter, so the view returns to its
	 * layout position when the animation ends.
	 */
	public static Animation rightLeftAnimation(long duration, long startOffset,int animationType, float fromXValue, float toXValue) {
		Animation anim = new TranslateAnimation
									(animationType, fromXValue,  
								     animationType,  toXValue,  
								     animationType, 0.0f, 
									 animationType, 0.0f); 
		anim.setInterpolator(new AccelerateInterpolator());
		anim.setDuration(duration); 
		anim.setStartOffset(startOffset);
		return anim;
	}
	/**
	 * Moves vertically only; the direction comes from fromYValue and toYValue, which is why
	 * downTopAnimation has the same body.
	 */
	public static Animation topDownAnimation(long duration, long startOffset,int animationType, float fromYValue, float toYValue) {
		Animation anim = new TranslateAnimation
									(animationType, 0.0f,  
								     animationType,  0.0f,  
								     animationType, fromYValue, 
								     animationType, toYValue); 
		anim.setInterpolator(new AccelerateInterpolator());
		anim.setDuration(duration); 
		anim.setStartOffset(startOffset);
		return anim;
	}
	public static Animation downTopAnimation(long duration, long startOffset,int animationType, float fromYValue, float toYValue) {
		Animation anim = new TranslateAnimation
									(animationType, 0.0f,  
								     animationType,  0.0f,  
									 animationType, fromYValue, 
									 animationType, toYValue); 
		anim.setInterpolator(new AccelerateInterpolator());
		anim.setDuration(duration); 
		anim.setStartOffset(startOffset);
		return anim;
	}
	
	public static Animation fadeAnimation(long duration, long startOffset,float from,float to) {
		// Alpha runs from from to to, where 0 is transparent and 1 is opaque.
		Animation anim = new AlphaAnimation (from,to);
		anim.setInterpolator(new AccelerateInterpolator());
		anim.setDuration(duration);
		anim.setStartOffset(startOffset);
		return anim;
	}
	
	public static Animation fadeInAnimation(Context context, int nResId) {
		// nResId must be an animation resource; AnimationUtils inflates it with the given context.
		Animation fadeInAnimation = AnimationUtils.loadAnimation(context, nResId);
		return fadeInAnimation;
	}

	/**
	 * Input is parsed with "yyyy-MM-dd HH:mm", where HH is the 0-23 hour. A parse failure leaves
	 * duration at 0, so the result is null.
	 */
	public static String millisToLongDHMS(String date) { 
		
		
		long duration = 0;
		try {
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm"); 
			Date past = format.parse(date); 
		    Date now = new Date();
		    // A date in the future makes duration negative, which also gives null below.
		    duration  = now.getTime() - past.getTime(); 
		}
		    catch(ParseException e) { 
		    	e.printStackTrace();
		    }
		
	    final long   ONE_SECOND = 1000;
	    final long  ONE_MINUTE = ONE_SECOND * 60;
	    final long    ONE_HOUR   = ONE_MINUTE * 60;
	    final long    ONE_DAY    = ONE_HOUR * 24;

	    String parseString = null;
	    // Under one second gives null. From one second to under a minute the result is the empty
	    // string, because seconds are never printed.
	    if (duration >= ONE_SECOND) { 
	        StringBuffer res = new StringBuffer();
	            long temp = 0;
	            if (duration >= ONE_DAY) {
	                temp = duration / ONE_DAY;
	                if (temp > 0) {
	                    duration -= temp * ONE_DAY;
	                    // A comma follows only if at least a minute remains. So 1 day and 30
	                    // seconds gives "1 day", while 1 day, 2 hours and 5 minutes gives "1 day,
	                    // 2 hours, 5 minutes".
	                    res.append(temp).append(" day").append(temp > 1 ? "s" : "")
			                    .append(duration >= ONE_MINUTE ? ", " : "");
	                }
	            }
	             
	            if (duration >= ONE_HOUR) {
	            	temp = duration / ONE_HOUR;
	                if ((temp) > 0 ) {
	                    duration -= temp * ONE_HOUR;
	                    // Exactly 1 day and 2 hours ends here with no trailing comma, giving "1
	                    // day, 2 hours".
	                    res.append(temp).append(" hour").append(temp > 1 ? "s" : "")
			                    .append(duration >= ONE_MINUTE ? ", " : "");
	                }
	            }
	            
	            if (duration >= ONE_MINUTE) {
	            	temp = duration / ONE_MINUTE;
	            	if ((temp) > 0 ) {
	                    duration -= temp * ONE_MINUTE;
	                    res.append(temp).append(" minute").append(temp > 1 ? "s" : "");
	            	}
	            }
	                 
	            parseString = res.toString(); 
	  } else { 
		  parseString = null;
	  } 
	    return parseString;
	}
	
	public static void startFlurryAgent(Context context) {
		try {
			// Any exception from starting the session is discarded; endFlurryAgent closes the
			// session for the given context.
			FlurryAgent.onStartSession( context, "YOUR_FLURRY_API_KEY");
		} catch (Exception e) {

		}

	}
	
	public static void endFlurryAgent(Context context) {
		try {
			FlurryAgent.onEndSession( context);
		} catch (Exception e) {

		}
	}
	
	/**
	 * Returns a new list in reverse order by inserting each entry at index 0, so [a, b, c] becomes
	 * [c, b, a]. The input list is left as it was.
	 */
	public static List<ChapterEntry> sortChapter(List<ChapterEntry> chapters) {
		List<ChapterEntry> chapterEntries = new ArrayList<ChapterEntry>();
		for(int i=0;i<chapters.size(); i++) {
			chapterEntries.add(0, chapters.get(i));
		}
		return chapterEntries;
	}
}
