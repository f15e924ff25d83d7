/*
 * Shows a full-screen, swipeable pager of the photo paths passed in the "photos" extra, starting
 * at index "pos", with each image loaded as its page is built. Tapping a photo toggles an action
 * view, which also hides while a swipe is under way. From that view the current photo can be
 * shared or, after confirmation, deleted from disk and from the pager. position follows the
 * current page through the page-change callbacks, and delete and share both read it; on back, the
 * result tells the caller whether anything was deleted.
 */
package com.alrofen.double_camera;

import a.b.k.k;
import a.b.k.l;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import app.util.KeyRegistry;
import app.util.NamedWidget;
import app.util.ToastUtil;

import b.b.b.a.a.b_2;
import b.b.b.a.a.d_2;

import com.google.android.gms.ads.AdView;
import com.alrofen.xgallery.GalleryViewPager;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PhotoViewerActivity extends l implements a.q.a.b_2.j, View.OnClickListener{
    /**
     * Set to this in onCreate so the dialog's inner listener can hand the activity to ToastUtil.
     */
    public l activity;
	public List<String> photos;
	public int position;
	public GalleryViewPager viewPager;
	public PhotoPagerAdapter adapter;
	/**
	 * Starts false; the first tap sets it and shows the action view.
	 */
	public boolean controlsVisible = false;
	/**
	 * Set by any successful delete and never cleared; onBackPressed turns it into RESULT_OK.
	 */
	public boolean photosDeleted = false;
	public View actionView;
	public AdView adView;
	public boolean hideAd;
	
	/**
	 * Scroll offsets are not used; only the scroll state and the selected page matter here.
	 */
	@Override
	public void a(int position, float positionOffset, int positionOffsetPixels) {

	}
	
	public void clickDelete(View view) {
		DialogInterface.OnClickListener deleteImage = new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// position is read when yes is pressed, not when the dialog opened; the
				// page-change callback c(int) keeps it current.
				NamedWidget photoView = adapter.items.get(position);
				File file = new File(photoView.path);
				if(file.delete()) {
			        photosDeleted = true;
			        // Removing the item shifts every later photo down one index, which is why
			        // position is corrected below.
			        adapter.removeItem(viewPager, position);
					ToastUtil.show(activity, getString(R.string.delete_done));
					int count = adapter.a();
					if (count == 0) {
						ToastUtil.show(activity, getString(R.string.no_photo));
						// With nothing left to show, the viewer leaves through onBackPressed so
						// RESULT_OK still reaches the gallery.
						onBackPressed();
					} else {
						// If the last photo was removed, step back one; otherwise the same index
						// now holds the next photo. With 3 photos, deleting index 2 leaves count
						// 2, so position becomes 1; deleting index 0 keeps position 0, which now
						// shows the former second photo.
						position = position >= count ? position - 1: position;
						viewPager.setCurrentItem(position);
					}
				}
				else{
					ToastUtil.show(activity, getString(R.string.delete_failed));
				}
			}
		};
		k.a_2 builder = new k.a_2(this);
		// dialog message
		builder.a_5.h = getString(R.string.delete_note);
		builder.b(getString(R.string.yes), deleteImage);
		builder.a(getString(R.string.no), null);
		builder.a().show();
	}

	public void clickShare(View view) {
		NamedWidget photoView = adapter.items.get(position);
		if (photoView != null) {
			Intent sendIntent = new Intent();
			sendIntent.setAction(Intent.ACTION_SEND);
			sendIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + photoView.path));
			sendIntent.setType("image/*");
			startActivity(Intent.createChooser(sendIntent, getText(R.string.share)));
		}
	}
	
	@Override
	public void b(int state) {
		// state 0: scrolling is idle
		if (controlsVisible) actionView.setVisibility(state == 0 ? View.VISIBLE : View.INVISIBLE);
	}
	
	@Override
	public void c(int position) {
		this.position = position;
	}
	
	@Override
	public void onBackPressed() {
		setResult(photosDeleted ? Activity.RESULT_OK : Activity.RESULT_CANCELED);
		finish();
	}

	@Override
	public void onClick(View v) {
		// The flag and the action view's visibility change together, so b(int) knows whether to
		// show the view again once a swipe settles.
		controlsVisible = !controlsVisible;
		actionView.setVisibility(controlsVisible ? View.VISIBLE : View.INVISIBLE);
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = this;
        // The no-title feature must be requested before setContentView below, because Android
        // rejects it once content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		Intent intent = getIntent();
		photos = intent.getStringArrayListExtra("photos");
		// exit if no photo
		if (photos == null || photos.size() == 0) {
			// finish only marks the activity to close, so the return keeps the rest of onCreate
			// from running without photos.
			finish();
			ToastUtil.show(this, getString(R.string.no_photo));
			return;
		}
		// Defaults to 0 when the extra is missing.
		position = intent.getIntExtra("pos", 0);
		
		this.setContentView(R.layout.activity_photo_viewer);
		actionView = this.findViewById(R.id.action_view);
		viewPager = this.findViewById(R.id.pager);
		List<NamedWidget> views = new ArrayList<NamedWidget>();
		// One view is made per path, in order, so page i shows photos.get(i).
		for (String path : photos) {
			NamedWidget photoView = new NamedWidget(this, path);
			photoView.setOnClickListener(this);
			views.add(photoView);
		}
		adapter = new PhotoPagerAdapter(views);
		viewPager.setAdapter(adapter);
		viewPager.setCurrentItem(position);
		// Registered after the starting page is set; later page changes update position through
		// c(int).
		viewPager.setOnPageChangeListener(this);
		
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
	      hideAd = getIntent().getBooleanExtra("hideAD", false);
	      if (!hideAd) {
	          d_2 adRequest = KeyRegistry.createRequest();
	          adView.a(adRequest);
	      }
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
	
	public class PhotoPagerAdapter extends a.q.a.a_2 {
		public List<NamedWidget> items;
		
		public PhotoPagerAdapter(List<NamedWidget> items) {
			// A null list is replaced with an empty one, so the other methods can use items
			// directly.
			if (items == null) {
				items = new ArrayList<NamedWidget>();
			}
			this.items = items;
		}

		@Override
		public int a() {
			return items != null ? items.size() : 0;
		}

		@Override
		public boolean a(View view, Object object) {
			return view == object;
		}

		/**
		 * The page object is the view itself, which is why a(View, Object) compares by identity
		 * and the removal method casts the object back to a View.
		 */
		@Override
		public Object a(ViewGroup container, int position) {
			// The page is the photo's own view, filled from its path.
			NamedWidget view = items.get(position);
			container.addView(view);
			Picasso.with(container.getContext()).load(new File(view.path)).fit().centerInside().into(view);
			return view;
		}

		@Override
		public void a(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
		
		/**
		 * Detaching and reattaching the adapter makes the pager rebuild its pages from the
		 * shortened list; the given position is returned unchanged.
		 */
		public int removeItem(a.q.a.b_2 viewPager, int position) {
			viewPager.setAdapter(null);
			items.remove(position);
			viewPager.setAdapter(this);
			return position;
		}
	}
}
