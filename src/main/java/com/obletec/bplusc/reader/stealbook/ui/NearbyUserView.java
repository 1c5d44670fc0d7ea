/*
 * A compound row view for a nearby user. It inflates one layout, keeps references to its avatar,
 * name, distance and first-book views, and setUserInfo fills them. Both constructors run the same
 * inflation, so the view works from XML and from code.
 */
package com.obletec.bplusc.reader.stealbook.ui;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.briremex.client.R;
import com.obletec.bplusc.util.BitmapUtil;
import com.obletec.bplusc.util.ErrorMessages;

/**
 * 用户显示View
 */
public class NearbyUserView extends LinearLayout{

	private ImageView avatarImage;// 用户头像
	private TextView userName;// 用户昵称
	private TextView distanceText;// 用户距离
	private TextView firstBookName; // 用户的第一本书名
	
	public NearbyUserView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public NearbyUserView(Context context) {
		super(context);
		initView(context);
	}

	private void initView(Context context) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// Inflated without a parent and then added as this LinearLayout's only child.
		View view = inflater.inflate(R.layout.nearby_user_layout, null);
		
		avatarImage = (ImageView) view.findViewById(R.id.user_image);
		userName = (TextView) view.findViewById(R.id.user_name);
		distanceText = (TextView) view.findViewById(R.id.user_distance);
		firstBookName = (TextView) view.findViewById(R.id.user_first_book_name);
		
		addView(view);
	}
	
	/**
	 * 设置用户信息
	 * @param gender 用户性别
	 * @param name 用户名称
	 * @param distance 用户距离
	 * @param firstBookName 第一本书名
	 */
	public final void setUserInfo(String gender, String name, String distance, String firstBookName) {
		// The screen width picks the decode argument below; gender must be a decimal integer
		// string, since parseInt throws NumberFormatException otherwise.
		int screenWidth = ErrorMessages.getScreenWidth();
		switch (Integer.parseInt(gender)) {
		// 未知，默认头像
		case -1:
			// Screens narrower than 480 pass 2 to decodeResource, wider ones pass 1.
			if (screenWidth < 480){
				this.avatarImage.setImageDrawable(new BitmapDrawable(getResources(),
						BitmapUtil.decodeResource(R.drawable.image_default, 2, true)));
			} else { 
				this.avatarImage.setImageDrawable(new BitmapDrawable(getResources(),
						BitmapUtil.decodeResource(R.drawable.image_default, 1, true)));
			}
			break;
		// 男	
		case 1:
			if (screenWidth < 480) {
				this.avatarImage.setImageDrawable(new BitmapDrawable(getResources(),
						BitmapUtil.decodeResource(R.drawable.image_male, 2, true)));
			} else { 
				this.avatarImage.setImageDrawable(new BitmapDrawable(getResources(),
						BitmapUtil.decodeResource(R.drawable.image_male, 1, true)));
			}
			break;
		// 女
		case 2:
			if (screenWidth < 480) {
				this.avatarImage.setImageDrawable(new BitmapDrawable(getResources(),
						BitmapUtil.decodeResource(R.drawable.image_female, 2, true)));
			} else { 
				this.avatarImage.setImageDrawable(new BitmapDrawable(getResources(),
						BitmapUtil.decodeResource(R.drawable.image_female, 1, true)));
			}
			break;
		// Any other gender code leaves the avatar as it was, so a reused view keeps its earlier
		// image.
		default:
			break;
		}	
		this.userName.setText(name);
		this.distanceText.setText(distance);
		
		// firstBookName处理书名号
		String bookName = "";
		// A non-empty title gets Chinese book-title marks, e.g. "Dune" becomes 《Dune》; an empty
		// string is shown as is.
		if(!"".equals(firstBookName)) {
			bookName = "\u300a" + firstBookName + "\u300b"; 
		} else {
			bookName = firstBookName; 
		}
		this.firstBookName.setText(bookName);
	}

}
