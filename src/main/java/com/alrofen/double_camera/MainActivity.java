/*
 * Serves as the start screen: it checks camera and storage permissions, creates the picture
 * folders and saves their paths in the "env" preferences, and routes button taps to the camera,
 * gallery, settings, sharing and two web pages. Without permissions it shows a dialog that cannot
 * be dismissed, and a denied system request opens the app settings screen, with the check repeated
 * on return. setupFolders runs only after the permission check passes; it also decides whether the
 * banner ad loads and may jump straight to the camera.
 */
package com.alrofen.double_camera;

import a.b.k.l;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.view.View;
import android.widget.Toast;

import app.util.KeyRegistry;
import app.util.MediaUtil;
import app.util.ToastUtil;
import app.camera.ExitDialogListener;
import app.camera.PermissionDialogListener;

import b.b.b.a.a.b_2;
import b.b.b.a.a.d_2;

import com.google.android.gms.ads.AdView;

import java.io.File;

public class MainActivity extends l {
   /**
    * Both entries must be granted before setupFolders runs; the list is checked in onCreate and
    * again when the app settings screen returns.
    */
   public static final String[] permissions = new String[] {
	   Manifest.permission.CAMERA,
       Manifest.permission.WRITE_EXTERNAL_STORAGE
   };
   public AdView adView;
   
   /**
    * True when MediaUtil.isAdFree accepts the stored AD_TIME; then no ad request is sent, the
    * banner is hidden, and the gallery is told to hide its ad too.
    */
   public boolean adExpired;
   
   public final void setupFolders() {
	  File rootFolder = Environment.getExternalStorageDirectory();
      SharedPreferences prefs = getSharedPreferences("env", Context.MODE_PRIVATE);
      // Both paths end with a slash, so file names can be appended directly; Original sits inside
      // the picture folder.
      String folderPicture = rootFolder.getAbsolutePath() + "/SmartDualCamera/";
      String folderOriginal = folderPicture + "Original/";
      // Paths are saved only if both directories exist or could be made; because && stops early,
      // the second is not tried when the first fails.
      if (  MediaUtil.ensureDirectory(folderPicture) && MediaUtil.ensureDirectory(folderOriginal) ) {
         prefs.edit().putString("folder_picture", folderPicture).putString("folder_original", folderOriginal).apply();
      }
      else {
         // Storing null makes the gallery skip scanning, since it reads folder_picture and checks
         // for null.
         prefs.edit().putString("folder_picture", null).apply();
         ToastUtil.showLongToast(this, getString(R.string.init_error));
      }
      
      SharedPreferences settings = getSharedPreferences("env", Context.MODE_PRIVATE);
      // AD_TIME counts as 0 when it was never stored.
      adExpired = MediaUtil.isAdFree(settings.getLong("AD_TIME", 0));
      d_2 adRequest = KeyRegistry.createRequest();
      if (!adExpired) {
          adView.a(adRequest);
      }
      else {
    	  adView.setVisibility(View.GONE);
      }
      // direct to camera
      if (settings.getBoolean("DIRECT_CAMERA", false)) {
    	  clickCamera(null);
      }
   }
   
   @Override
   public void onActivityResult(int requestCode, int resultCode, Intent data) {
      super.onActivityResult(requestCode, resultCode, data);
      // 102 is the code used when opening the app settings screen after a denial; the user may
      // have changed permissions there, so they are checked again.
      if (requestCode == 102) {
          if (hasPermissions(permissions)) {
         	  setupFolders();
            }
            else {
               showPermissionDialog();
            }
        } else if (requestCode == 1) {
        	// hide ad if settings change
        	SharedPreferences settings = getSharedPreferences("env", Context.MODE_PRIVATE);
        	adExpired = MediaUtil.isAdFree(settings.getLong("AD_TIME", 0));
        	// The banner is only ever hidden here; an ad is requested again only when setupFolders
        	// next runs.
        	if (adExpired) {
        		adView.setVisibility(View.GONE);
        	}
        }
   }
   
   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.activity_main);
      
      adView = findViewById(R.id.adView);
      adView.setAdListener(new b_2() {
         @Override
         public void a(int errorCode) {
      	   adView.setVisibility(View.GONE);
         }
         
         @Override
         public void d() {
            adView.setVisibility(View.VISIBLE);
         }
      });
      
    // Without permissions, folder setup waits for a later permission result or for the settings
    // screen to return.
    if (hasPermissions(permissions)) {
    	setupFolders();
    }
    else {
        showPermissionDialog();
    }
   }
   
   @Override
   public void onRequestPermissionsResult(int reqCode, String[] permissions, int[] grantResults) {
      // The check uses the permissions array handed back with the result, which shadows the static
      // field of the same name.
      if (reqCode == 101) {
          if (hasPermissions(permissions)) {
            	setupFolders();
          }
          else {
            Toast.makeText(this, R.string.permission_required, Toast.LENGTH_SHORT).show();
            // A denial opens this app's details page in system settings; its return arrives in
            // onActivityResult with code 102.
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            Uri uri = Uri.fromParts("package", getPackageName(), null);
            intent.setData(uri);
            startActivityForResult(intent, 102);
          }
      }
   }
   
   public final void showPermissionDialog(){
      // Not cancelable, so back or an outside tap cannot dismiss it; the user must pick ok,
      // handled by PermissionDialogListener, or cancel, handled by ExitDialogListener.
      new AlertDialog.Builder(this).setTitle(getString(R.string.permission_required))
         .setMessage(getString(R.string.permission_desc))
         .setPositiveButton(R.string.ok, new PermissionDialogListener(this))
         .setNegativeButton(R.string.cancel, new ExitDialogListener(this))
         .setCancelable(false)
         .show();
   }
   
   public final boolean hasPermissions(String[] permissions) {
      // Before Android 6.0 permissions are granted at install time, so no runtime check is needed.
      if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
      	return true;
      }
      // Returns false at the first permission not granted; an empty array gives true.
      for (String permission : permissions) {
         if (a.f.e.a_2.a(this, permission) != PackageManager.PERMISSION_GRANTED) {
            return false;
         }
      }
      return true;
   }

   public void clickCamera(View view) {
	   Intent intent = new Intent(this, CameraActivity.class);
	   startActivity(intent);
   }
   
   
   public void clickGallery(View view) {
      Intent intent = new Intent(this, GalleryActivity.class);
      // The gallery receives adExpired as hideAD, so an ad-free user sees no ad there either.
      intent.putExtra("hideAD", adExpired);
      startActivity(intent);
   }
   
   public void clickHelp(View view) {
	   Intent intent = new Intent(Intent.ACTION_VIEW);
	   intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.alrofen.double_camera"));
	   startActivity(intent);
   }
   
   public void clickMore(View view) {
	   Intent intent = new Intent(Intent.ACTION_VIEW);
	   intent.setData(Uri.parse("https://play.google.com/store/apps/developer?id=Sample+Publisher"));
	   startActivity(intent);
   }
   
   public void clickSettings(View view) {
      Intent intent = new Intent(this, SettingsActivity.class);
      // Request code 1 lets onActivityResult re-read the ad-free state when settings closes.
      startActivityForResult(intent, 1);
   }

   public void clickShare(View view){
      Intent share = new Intent(Intent.ACTION_SEND);
      share.setType("text/plain");
      share.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.sharing_title));
      share.putExtra(Intent.EXTRA_TEXT, getString(R.string.sharing));
      startActivity(Intent.createChooser(share, getString(R.string.sharing_title)));
   }
   
   @Override
   public void onDestroy() {
       super.onDestroy();
       if (adView != null) {
    	   adView.removeAllViews();
    	   adView.a();
       }
   }
   @Override
   public void onPause() {
       super.onPause();
       if (adView != null) adView.b();
   }
   @Override
   public void onResume() {
       super.onResume();
       if (adView != null) adView.c();
   }
}
