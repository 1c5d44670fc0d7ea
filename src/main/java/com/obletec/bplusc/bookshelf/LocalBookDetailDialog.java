/*
 * Detail dialog for one bookshelf entry, offering share, folder and delete actions. onCreate
 * builds the view: it hides share for listed file formats or when offline, hides the folder row
 * for status 1 and 6, and scales the action icons to the screen width. It fills in cover, title,
 * author and reading progress from the entry's DownloadData. The share, folder and delete
 * listeners hold this dialog, read its context, bookItem, folderCallback and readerDialog when
 * clicked, and dismiss it.
 */
package com.obletec.bplusc.bookshelf;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.briremex.client.R;
import com.obletec.bplusc.bookshelf.folder.FolderCallback;
import com.obletec.bplusc.httpservice.net.NetworkManager;
import com.obletec.bplusc.reader.book.CommentDialog;
import com.obletec.bplusc.reader.ui.ButtonDrawables;
import com.obletec.bplusc.util.CodeParser;

public final class LocalBookDetailDialog extends Dialog {
	
	Context context;
	
	/**
	 * The entry on show; its status and book fields decide which rows appear.
	 */
	BookshelfItem bookItem;
	
	FolderCallback folderCallback;
	
	/**
	 * Kept so ShareClickListener does not open a second share dialog while one is showing.
	 */
	CommentDialog readerDialog;
	
	/**
	 * These listeners are built during field initialisation, before the constructor assigns
	 * context and bookItem. This works because they only keep the dialog reference and read those
	 * fields when clicked.
	 */
	protected View.OnClickListener shareListener = new ShareClickListener(this);
	
	protected View.OnClickListener classifyListener = new ClassifyClickListener(this);
	
	protected View.OnClickListener deleteListener = new RemoveClickListener(this);
	protected View.OnClickListener extraListener = new ExtraClickListener(this);
	
	public LocalBookDetailDialog(Context context, BookshelfItem bookshelfItem, FolderCallback folderCallback) {
		super(context);
		
		this.context = context;
		bookItem = bookshelfItem;
		this.folderCallback = folderCallback;
	}
	
	@Override
	protected final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setCanceledOnTouchOutside(true);
		setOnKeyListener(new DetailKeyListener(this));
		
		DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
		int width = displayMetrics.widthPixels;
		// Full-width params for the content view, passed to setContentView below.
		LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT);
		getWindow().setLayout(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		
		LayoutInflater inflater = LayoutInflater.from(context);
		LinearLayout view = (LinearLayout) inflater.inflate(R.layout.local_book_detial_dialog, null);
		ImageView shareImage = (ImageView) view.findViewById(R.id.share_image);
		ImageView folderImage = (ImageView) view.findViewById(R.id.folder_image);
		ImageView image = (ImageView) view.findViewById(R.id.image);
		LinearLayout shareLayout = (LinearLayout) view.findViewById(R.id.share_layout);
		LinearLayout folderLayout = (LinearLayout) view.findViewById(R.id.folder_layout);
		
		String format = bookItem.book.contentType;
		// Files of these formats cannot be shared.
		boolean match = format.contains("pdf") || format.contains("umd") || format.contains("epub")
				|| format.contains("pdf") || format.contains("doc") || format.contains("docx")
				|| format.contains("xls") || format.contains("xlsx") || format.contains("ppt")
				|| format.contains("pptx") || format.contains("txt");
		// The test is a substring match on contentType, so any type containing, for example, "txt"
		// hides the share row.
		if (match) {
			shareLayout.setVisibility(View.GONE);
		} else if (!NetworkManager.getInstance().isNetworkAvailable()) {
			shareLayout.setVisibility(View.GONE);
		}
		// No folder row for status 1 and 6 entries.
		if (bookItem.status == 1 || bookItem.status == 6) {
			folderLayout.setVisibility(View.GONE);
		}

		// Icon size scales from the share drawable's intrinsic size, and one LayoutParams object
		// is shared by all three images. With a 60-pixel icon: a width of 320 or less gives 30,
		// under 720 gives 40, 720 to 800 keeps 60, and above 800 gives 90.
		Drawable drawable = ButtonDrawables.getDrawable(R.drawable.share_image); 
		if (displayMetrics.widthPixels <= 320) {
			ViewGroup.LayoutParams imageparam = shareImage.getLayoutParams();
			imageparam.height = drawable.getIntrinsicHeight() / 2;
			imageparam.width = drawable.getIntrinsicWidth() / 2;
			shareImage.setLayoutParams(imageparam);	
			folderImage.setLayoutParams(imageparam);
			image.setLayoutParams(imageparam);
		} else if (displayMetrics.widthPixels < 720) {
			ViewGroup.LayoutParams imageparam = shareImage.getLayoutParams();
			imageparam.height = drawable.getIntrinsicHeight() * 2 / 3;
			// Integer math multiplies before dividing; for example, 61 * 2 / 3 = 122 / 3 = 40.
			imageparam.width = drawable.getIntrinsicWidth() * 2/ 3;
			shareImage.setLayoutParams(imageparam);	
			folderImage.setLayoutParams(imageparam);
			image.setLayoutParams(imageparam);
		} else if (displayMetrics.widthPixels > 800) {
			ViewGroup.LayoutParams imageparam = shareImage.getLayoutParams();
			imageparam.height = drawable.getIntrinsicHeight() * 3 / 2;
			imageparam.width = drawable.getIntrinsicWidth() * 3/ 2;
			shareImage.setLayoutParams(imageparam);	
			folderImage.setLayoutParams(imageparam);
			image.setLayoutParams(imageparam);
		} else {
			ViewGroup.LayoutParams imageparam = shareImage.getLayoutParams();
			imageparam.height = drawable.getIntrinsicHeight();
			imageparam.width = drawable.getIntrinsicWidth();
			shareImage.setLayoutParams(imageparam);
			folderImage.setLayoutParams(imageparam);
			image.setLayoutParams(imageparam);
		}
		
		// requestFeature must come before setContentView, or the framework throws.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE); 
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		setContentView(view, param);
		TextView author = (TextView) view.findViewById(R.id.author);
		author.setTextColor(ButtonDrawables.getColor(R.color.gray));
		TextView bookname = (TextView) view.findViewById(R.id.bookname);
		bookname.setTextColor(ButtonDrawables.getColor(R.color.black));
		ImageView picture = (ImageView) view.findViewById(R.id.picture);
		picture.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),  
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		// With a non-empty bigLogo, the cached logo file is used when BookLogoHelper finds one;
		// otherwise the default cover for the type and name is shown.
		if (!CodeParser.isEmpty(bookItem.book.bigLogo)) {
			String cachedPath = BookLogoHelper.getLogoPath(bookItem.book);
			if (cachedPath != null) {
				picture.setImageURI(Uri.parse(cachedPath));
			} else {
				Drawable defaultCover = BookCovers.getDefaultCover(bookItem.book.contentType, bookItem.book.contentName);
				picture.setImageDrawable(defaultCover);
			}
		} else {
			// Without bigLogo, a book with a filePath tries its own cover path first.
			if (bookItem.book.filePath != null) {
				String coverPath = BookCovers.getCoverPath(bookItem.book);
				if (coverPath == null) {
					Drawable defaultCover = BookCovers.getDefaultCover(bookItem.book.contentType, bookItem.book.contentName);
					picture.setImageDrawable(defaultCover);
				} else {
					picture.setImageURI(Uri.parse(coverPath));
					// setImageURI leaves no drawable when the file cannot be opened or decoded, so
					// the default cover is set instead.
					if (picture.getDrawable() == null)
					{
						Drawable defaultCover = BookCovers.getDefaultCover(bookItem.book.contentType, bookItem.book.contentName);
						picture.setImageDrawable(defaultCover);
					}
				}
			} else {
				Drawable defaultCover = BookCovers.getDefaultCover(bookItem.book.contentType, bookItem.book.contentName);
				picture.setImageDrawable(defaultCover);	
			}
		}
		
		LinearLayout progress_layout = (LinearLayout) view.findViewById(R.id.progress_layout);
		TextView progress_title = (TextView) view.findViewById(R.id.progress_title);
		progress_title.setTextColor(ButtonDrawables.getColor(R.color.gray));
		TextView progress_text = (TextView) view.findViewById(R.id.progress_text);
		TextView delete = (TextView) view.findViewById(R.id.delete);
		delete.setTextColor(ButtonDrawables.getColor(R.color.black));
		TextView classify = (TextView) view.findViewById(R.id.classify);
		classify.setTextColor(ButtonDrawables.getColor(R.color.black));
		TextView share = (TextView) view.findViewById(R.id.share);
		share.setTextColor(ButtonDrawables.getColor(R.color.black));
		shareLayout.setOnClickListener(shareListener);
		
		// The classify label is hidden only for status 1; every other status shows it.
		if (bookItem.status == 1) {
			classify.setVisibility(View.GONE);
		} else {
			classify.setVisibility(View.VISIBLE);
		}
		folderLayout.setOnClickListener(classifyListener);
		LinearLayout delete_layout = (LinearLayout) view.findViewById(R.id.delete_layout);
		delete_layout.setOnClickListener(deleteListener);
		
		String authorName = bookItem.book.authorName;
		// The author view stays visible, with empty text, when there is no author name or
		// BookTypes.hidesAuthor returns true for the type.
		if (CodeParser.isEmpty(authorName) || BookTypes.hidesAuthor(bookItem.book.contentType)) {
			author.setText("");
			author.setVisibility(View.VISIBLE);
		} else {
			author.setText(authorName);
			author.setVisibility(View.VISIBLE);
		}

		String title = bookItem.book.contentName;
		if (CodeParser.isEmpty(title)) {
			bookname.setText("");
			bookname.setVisibility(View.VISIBLE);
		} else {
			bookname.setText(title);
		}
		
		// Progress text order: a non-empty progressText is shown as is. Otherwise lastReadPosition
		// -1 shows "0.0%", and type "1" shows the chapter name when there is one. In every other
		// case the progress row is hidden.
		String percentage = bookItem.book.progressText;
		if (CodeParser.isEmpty(percentage)) {
			if (bookItem.book.lastReadPosition == -1) {
				progress_text.setText("0.0%");
				progress_layout.setVisibility(View.VISIBLE);
			} else {
				if ("1".equals(bookItem.book.contentType)) {
					if (bookItem.book.chapterName != null) {
						progress_text.setText(bookItem.book.chapterName);
						progress_layout.setVisibility(View.VISIBLE);
					} else {
						progress_text.setText("");
						progress_layout.setVisibility(View.GONE);
					}
				} else {
					progress_text.setText("");
					progress_layout.setVisibility(View.GONE);
				}
			}
		} else {
			progress_text.setText(percentage);
			progress_layout.setVisibility(View.VISIBLE);
		}
	}
}
