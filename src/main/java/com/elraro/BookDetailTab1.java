/*
 * Shows the details of the manga held in ApplicationParams.selectedManga (author, rank, title,
 * chapter count, cover, status, summary and genres) and lets the user open its web page or toggle
 * it as a favourite. onCreateView binds the views, creates the ImageLoader and then calls
 * setValues, which reads the shared selection and asks BookFavoriteDAO whether a favourite row
 * already exists. onClick uses the isOnFavorite flag to choose between adding through
 * saveBookFavorite, capped by ApplicationParams.totalFavoriteItem, and deleting the row. The
 * stored content is JSON of either the selected manga or the hosting BookDetail activity's
 * mangaResponse, chosen by the launching intent's extras.
 */
package com.elraro;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.elraro.data.BookFavoriteDAO;
import com.elraro.data.lazyloading.ImageLoader;
import com.elraro.entry.BookFavoriteDb;
import com.elraro.util.ApplicationParams;

public class BookDetailTab1 extends Fragment implements View.OnClickListener{
	TextView tv_titile;
	TextView label_author;
	TextView tv_total_chapter;
	TextView tv_rank_number;
	TextView tv_status;
	TextView tv_description;
	ImageView img_link_website;
	ImageView img_link_favorite;
	ImageView img_bookdetail_thumb;
	/**
	 * Starts empty so a click on the website icon does nothing until setValues copies the manga's
	 * url here.
	 */
	String urlLinkWebsite="";
	TextView tv_category;
	
	LinearLayout box_description;
	ListView listChapter;
	public ImageLoader imageLoader;
	/**
	 * Mirrors whether a favourite row exists for the selected manga; setValues sets it and each
	 * favourite click flips it, so a click does not query the DAO for the current state.
	 */
	boolean isOnFavorite=false;
	/**
	 * Fills the bound views from the shared selection and does nothing when no manga is selected;
	 * it must run after the views are found and imageLoader is created.
	 */
	private void setValues(){
		if(ApplicationParams.selectedManga!=null){
			// A missing or empty author list only skips the author label; the remaining fields are
			// still filled.
			try{
				label_author.setText(ApplicationParams.selectedManga.author.get(0).name);
			}
			catch(Exception ex){
				
			}
			
			tv_rank_number.setText(Integer.toString(ApplicationParams.selectedManga.rank));
			tv_titile.setText( ApplicationParams.selectedManga.name);
			tv_total_chapter.setText(Integer.toString( ApplicationParams.selectedManga.num_chapter));
			imageLoader.DisplayImage(ApplicationParams.selectedManga.cover, img_bookdetail_thumb);
			// The status text comes from selectedCatalog's o field, not from the manga; only the
			// value 1 sets the completed label, and any other value leaves the layout's own text.
			if(ApplicationParams.selectedCatalog.o==1)
			{
				tv_status.setText(this.getResources().getString(R.string.completed_label_status));
			}
			tv_description.setText(ApplicationParams.selectedManga.summary);
			urlLinkWebsite = ApplicationParams.selectedManga.url;
			String categoryName = "";
			// Joins genre names with ", " and no trailing separator. For example, A, B and C give
			// "A, B, C". The loop stops one short, and the last name is appended after it; an empty
			// list gives "".
			for(int i=0; i< ApplicationParams.selectedManga.genre.size()-1;i++){
				categoryName +=  ApplicationParams.selectedManga.genre.get(i).name + ", ";
			}
			if(ApplicationParams.selectedManga.genre.size()>0)
				categoryName +=  ApplicationParams.selectedManga.genre.get( ApplicationParams.selectedManga.genre.size()-1).name;
			tv_category.setText(categoryName);
			
			// The icon and flag change only when the DAO returns a row for the manga id, so a
			// fresh view starts as not favourite.
			BookFavoriteDAO bookFavoriteDAO = new BookFavoriteDAO(getActivity());
			if(bookFavoriteDAO.getBookFavoriteByBookId( ApplicationParams.selectedManga.id)!=null){
				img_link_favorite.setImageResource(R.drawable.on_favorite);
				isOnFavorite=true;
			}
		}
		
	}
    /**
     * Writes index 1 into the caller's bundle in place and attaches that bundle as the fragment's
     * arguments.
     */
    public static BookDetailTab1 newInstance(Bundle args) {
    	BookDetailTab1 f = new BookDetailTab1();

        args.putInt("index", 1);
        f.setArguments(args);
        return f;
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.book_detail_tab1, container, false);
        tv_titile = (TextView) view.findViewById(R.id.tv_titile);
        label_author = (TextView) view.findViewById(R.id.label_author);
        tv_total_chapter = (TextView) view.findViewById(R.id.tv_total_chapter);
        tv_rank_number = (TextView) view.findViewById(R.id.tv_rank_number);
        tv_description = (TextView) view.findViewById(R.id.tv_description);
        img_link_website = (ImageView) view.findViewById(R.id.img_link_website);
        tv_category = (TextView) view.findViewById(R.id.tv_category);
        
        box_description = (LinearLayout) view.findViewById(R.id.box_description);
        img_link_favorite = (ImageView) view.findViewById(R.id.img_link_favorite);
        tv_status = (TextView) view.findViewById(R.id.tv_status);
        
        img_bookdetail_thumb = (ImageView) view.findViewById(R.id.img_bookdetail_thumb);
        // Must exist before setValues runs, since setValues calls DisplayImage on it for the
        // cover.
        imageLoader = new ImageLoader(getActivity(),false);
        
        img_link_website.setOnClickListener(this);
        img_link_favorite.setOnClickListener(this);
        // Runs last, after every view is found, so setValues can write to all of them.
        setValues();
        return view;
           
    }
    @Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
	}

	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
	}

	@Override
	public void onDetach()
	{
		super.onDetach();
	}
	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.img_link_website:
			// Only a non-empty url is opened, through an ACTION_VIEW intent on the parsed Uri.
			if(!"".equals(urlLinkWebsite)){
				Uri uri = Uri.parse(urlLinkWebsite);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);
			}
			break;
		case R.id.img_link_favorite:
			BookFavoriteDAO bookFavoriteDAO = new BookFavoriteDAO(getActivity());
			if(!isOnFavorite){
				// When the stored count has reached the limit, for example 10 rows with a limit of
				// 10, a purchase dialog is shown instead and the break leaves the switch without
				// saving or changing the icon.
				if(bookFavoriteDAO.getCountFavorites() >= ApplicationParams.totalFavoriteItem)
				{
					// Show register premium version
					final Dialog dialog = new Dialog(getActivity());
					dialog.setContentView(R.layout.dialog_purchase_request);
					dialog.setTitle(R.string.full_version_required);
					TextView tvMessage = (TextView) dialog.findViewById(R.id.tvMessage);
					tvMessage.setText(R.string.message_max_favorite);
					Button btnCancel = (Button) dialog.findViewById(R.id.btnCancel);
					Button btnBuyNow = (Button) dialog.findViewById(R.id.btnBuyNow);
					btnCancel.setOnClickListener(new View.OnClickListener() {
							  @Override
							  public void onClick(View v) {
								  dialog.dismiss();
							  }
							});
					btnBuyNow.setOnClickListener(new View.OnClickListener() {
						  @Override
						  public void onClick(View v) {
							    Intent intent = new Intent(getActivity(),PurchaseActivity.class);
		            			// REORDER_TO_FRONT brings an existing PurchaseActivity forward
		            			// instead of stacking a new one.
		            			intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		        	            startActivity(intent);
								dialog.dismiss();
						  }
						});
					dialog.show(); 
					break;
				}
					
				// saveBookFavorite catches its own exceptions, so the icon and flag below change
				// whatever the outcome of the insert.
				saveBookFavorite(bookFavoriteDAO);
				
				img_link_favorite.setImageResource(R.drawable.on_favorite);
				isOnFavorite = true;
			}
			else{
				// Removing a favourite deletes by the manga id and restores the plain icon.
				bookFavoriteDAO.deleteRow(ApplicationParams.selectedManga.id);
				img_link_favorite.setImageResource(R.drawable.link_favorite);
				Toast.makeText(getActivity(), this.getResources().getString(R.string.message_unfavorite_success), Toast.LENGTH_LONG).show();
				isOnFavorite = false;
			}
			break;


		}

	}
	/**
	 * Builds a BookFavoriteDb row for the selected manga id and inserts it through the DAO passed
	 * in. With IsLibrary false and IsRecent true the selected manga itself is serialized and
	 * wrapped; in every other case the hosting BookDetail's mangaResponse is serialized unchanged.
	 */
	private void saveBookFavorite(BookFavoriteDAO bookFavoriteDAO){
		try{
			Gson gson = new Gson();
			boolean isLisbrary = getActivity().getIntent().getBooleanExtra("IsLibrary", false);
			boolean isRecent = getActivity().getIntent().getBooleanExtra("IsRecent", false);
			
			if(!isLisbrary){
				String bookContent;
				if(isRecent){
					bookContent = gson.toJson(ApplicationParams.selectedManga);
					// Wraps the manga JSON under one key, so {"name":"X"} becomes
					// {"manga-detail":{"name":"X"}}.
					bookContent = "{\"manga-detail\":" + bookContent;
					bookContent = bookContent + "}"; 
				}else{
					// The cast needs the host activity to be BookDetail; a ClassCastException
					// lands in the catch below.
					bookContent = gson.toJson(((BookDetail)getActivity()).mangaResponse);
				}
				System.out.println("book favorite saved: " + bookContent);
				BookFavoriteDb bookFavoriteDb = new BookFavoriteDb();
				bookFavoriteDb.setBookContent(bookContent);
				bookFavoriteDb.setStatus(1);
				bookFavoriteDb.setBookId(ApplicationParams.selectedManga.id);
				bookFavoriteDb.setStatus(0);
				bookFavoriteDAO.createBookFavorite(bookFavoriteDb);
			}else{
				String bookContent = gson.toJson(((BookDetail)getActivity()).mangaResponse);
				BookFavoriteDb bookFavoriteDb = new BookFavoriteDb();
				bookFavoriteDb.setBookContent(bookContent);
				bookFavoriteDb.setStatus(1);
				bookFavoriteDb.setBookId(ApplicationParams.selectedManga.id);
				bookFavoriteDb.setStatus(0);
				bookFavoriteDAO.createBookFavorite(bookFavoriteDb);
			}
			
		}catch(Exception ex){
			
		}
		// Sits outside the try, so the success toast appears even when an exception was caught
		// above.
		Toast.makeText(getActivity(), this.getResources().getString(R.string.message_add_favorite_success), Toast.LENGTH_SHORT).show();
	}

	
}
