/*
 * Lists the pictures found in the saved picture folder, each row showing a thumbnail, name and
 * size. A long press deletes one photo and the options menu deletes them all, in both cases only
 * after a yes/no dialog. The folder path comes from the "env" preferences; when it is null no scan
 * happens and the list's empty view shows. Tapping a row sends every listed path and the tapped
 * index to PhotoViewerActivity, and the folder is scanned again when that viewer reports
 * deletions. A banner ad loads unless the caller passed the hideAD extra as true.
 */
package com.alrofen.double_camera;

import a.b.k.k;
import a.b.k.l;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import app.util.KeyRegistry;
import app.util.FileScanner;
import app.camera.GalleryDeleteListener;
import app.ui.model.FileItem;

import b.b.b.a.a.b_2;
import b.b.b.a.a.d_2;
import com.google.android.gms.ads.AdView;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GalleryActivity extends l implements AdapterView.OnItemClickListener {
   /**
    * Picture folder path read from preferences in onCreate; null when folder setup failed or never
    * ran, and every scan is skipped then.
    */
   public String folder;
   public ListView picList;
   public GalleryAdapter adapter;
   public AdView adView;
   /**
    * Taken from the launching intent and forwarded unchanged to the viewer, so the viewer makes
    * the same choice about loading an ad.
    */
   public boolean hideAd;

   @Override
   public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
      AdapterView.AdapterContextMenuInfo _menuInfo = (AdapterView.AdapterContextMenuInfo) menuInfo;
      // The menu position indexes the adapter directly; the item is captured as final so the
      // dialog's listener deletes exactly the row that was long-pressed.
      final FileItem item = adapter.getItem(_menuInfo.position);
      DialogInterface.OnClickListener deleteImage = new DialogInterface.OnClickListener() {

   		@Override
   		public void onClick(DialogInterface dialog, int which) {
   			File file = new File(item.path);
   			// The row is removed only when the file is really gone, so a failed delete leaves the
   			// list matching the disk.
   			if(file.delete()) {
   				adapter.remove(item);
   				Toast.makeText(GalleryActivity.this, getString(R.string.delete_done), Toast.LENGTH_SHORT).show();
   			}
   			else{
               Toast.makeText(GalleryActivity.this, getString(R.string.delete_failed), Toast.LENGTH_SHORT).show();
   			}
   		}
      	
      };
      // The long press only opens a confirmation; nothing is deleted until the button labelled yes
      // runs deleteImage.
      k.a_2 builder = new k.a_2(this);
      // dialog message
      builder.a_5.h = getString(R.string.delete_note);
      builder.b(getString(R.string.yes), deleteImage);
      builder.a(getString(R.string.no), null);
      builder.a().show();
   }
   @Override
   public boolean onOptionsItemSelected(MenuItem item) {
      // Only the delete-all item does any work, but the method returns true for every item, so all
      // items count as handled.
      if (item.getItemId() == R.id.grally_menu_delete_all) {
         // The bulk deletion lives in GalleryDeleteListener and runs only when the yes button is
         // pressed.
         DialogInterface.OnClickListener deleteAll = new GalleryDeleteListener(this);
      	 k.a_2 builder = new k.a_2(this);
         // dialog message
         builder.a_5.h = getString(R.string.delete_all_note);
         builder.b(getString(R.string.yes), deleteAll);
         builder.a(getString(R.string.no), null);
         builder.a().show();
      }
      return true;
   }
   
   public final void loadPictures(){
      // With no folder there is nothing to scan, and the current rows are left as they are.
      if (folder != null) {
         List<FileItem> pictures = FileScanner.scanFiles(folder);
      	 // Sorting uses FileItem's natural order, so the list order and the order of paths sent
      	 // to the viewer always match.
      	 Collections.sort(pictures);
         // Clearing before adding replaces the whole list, so files deleted elsewhere drop out of
         // it.
         adapter.clear();
         adapter.addAll(pictures);
      }
   }
   @Override
   public void onActivityResult(int requestCode, int resultCode, Intent data) {
      super.onActivityResult(requestCode, resultCode, data);
      // Request code 0 matches the one used in onItemClick; the viewer returns RESULT_OK only when
      // it deleted at least one photo, so the list is rebuilt only then.
      if (requestCode == 0 && resultCode == RESULT_OK && folder != null) {
      	loadPictures();
      }
   }

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.activity_gallery);
      picList = this.findViewById(R.id.pic_list);
      // The adapter is attached before any scan so that loadPictures has somewhere to put its
      // results.
      adapter = new GalleryAdapter(this, R.layout.list_item);
      picList.setAdapter(adapter);
      picList.setOnItemClickListener(this);
      // Registering the activity makes a long press on a row call onCreateContextMenu with that
      // row's position.
      this.picList.setOnCreateContextMenuListener(this);
      // While the adapter holds no rows, for example when folder is null, empty_view is shown in
      // place of the list.
      picList.setEmptyView(findViewById(R.id.empty_view));
      
      SharedPreferences prefs = this.getSharedPreferences("env", Context.MODE_PRIVATE);
      folder = prefs.getString("folder_picture", null);
      if (folder != null) {
         loadPictures();
      }
      
      adView = findViewById(R.id.adView);
      // The listener hides the banner when a(int) reports an error code and shows it again when
      // d() is called.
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
      // Defaults to false, so a launch without the extra loads an ad.
      hideAd = getIntent().getBooleanExtra("hideAD", false);
      if (!hideAd) {
          d_2 adRequest = KeyRegistry.createRequest();
          adView.a(adRequest);
      }
   }
   @Override
   public boolean onCreateOptionsMenu(Menu menu) {
      getMenuInflater().inflate(R.menu.gallery, menu);
      return super.onCreateOptionsMenu(menu);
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
   public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
      ArrayList<String> photos = new ArrayList<String>();
      // All rows are copied in display order so the tapped position indexes the same photo in the
      // viewer's list; with rows a, b, c and a tap on row 1, the viewer gets [a, b, c] and pos 1,
      // which is b.
      int count = adapter.getCount();
      for (int i=0; i<count; i++) {
      	photos.add(adapter.getItem(i).path);
      }
      Intent intent = new Intent(this, PhotoViewerActivity.class);
      intent.putExtra("photos", photos);
      intent.putExtra("pos", position);
      intent.putExtra("hideAD", hideAd);
      startActivityForResult(intent, 0);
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
   
   public class GalleryAdapter extends ArrayAdapter<FileItem> {
      public LayoutInflater inflater;
      public int layoutResId;

      public GalleryAdapter(Context context, int layoutResId) {
         // Passing 0 as the layout works because getView inflates layoutResId itself and never
         // uses ArrayAdapter's own inflation.
         super(context, 0);
         inflater = LayoutInflater.from(context);
         this.layoutResId = layoutResId;
      }

      @Override
      public View getView(int position, View convertView, ViewGroup parent) {
         View view;
         ViewHolder holder;
         // A row is inflated only when no view is offered for reuse; its child views are looked up
         // once and stored as a ViewHolder tag, so recycled rows skip the lookups.
         if (convertView == null) {
            view = inflater.inflate(layoutResId, null);
            holder = new ViewHolder(view.findViewById(R.id.file_icon),
                                    view.findViewById(R.id.file_name),
                                    view.findViewById(R.id.file_size));
            view.setTag(holder);
         }
         else {
            view = convertView;
            holder = (ViewHolder)view.getTag();
         }

         FileItem item = getItem(position);
         // thumbnail resized to 256x256 and centered inside, with a placeholder while loading
         RequestCreator request = Picasso.with(getContext()).load(new File(item.path));
         request.resize(256, 256);
         request.placeholder(R.drawable.viewer_loading);
         request.centerInside();
         request.into(holder.icon, null);

         holder.name.setText(item.name);
         // The size text is already formatted with its unit.
         holder.size.setText(String.valueOf(item.sizeText));

         return view;
      }
      
      /**
       * Holds the three child views of one row so getView can refill a recycled row without
       * searching it again.
       */
      public class ViewHolder {
         public ImageView icon;
         public TextView name;
         public TextView size;
         
         public ViewHolder(ImageView icon, TextView name, TextView size) {
            this.icon = icon;
            this.name = name;
            this.size = size;
         }
      }
   }
}
