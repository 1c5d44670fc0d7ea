/*
 * Builds three fixed sets of eight RelativeLayout positions and hands out one set per call, chosen
 * at random. The constructor resolves every margin from dimension resources once, through the
 * context's Resources. It appends the params to three lists in a fixed slot order, so index i in a
 * list is the position for the i-th slot of that set. pickLayoutParams picks one of the three
 * lists with a random draw. Nothing else in the class reads or changes the lists after
 * construction, so every caller receives the same LayoutParams instances.
 */
package com.obletec.bplusc.reader.stealbook.ui;

import android.content.Context;
import android.content.res.Resources;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;

import com.briremex.client.R;

import java.util.ArrayList;
import java.util.Random;

/**
 * Holds the precomputed params and has no setters, so the only way to get positions is the
 * constructor followed by pickLayoutParams.
 */
public final class StealbookLayoutHelper {
	
	/**
	 * Eight LayoutParams for the first arrangement, in slot order 1 to 8. The lists are raw
	 * ArrayLists, so callers must cast each element back to RelativeLayout.LayoutParams.
	 */
	private ArrayList stealbookOneParams = new ArrayList();
	/**
	 * Eight entries for the second arrangement, filled after the first list.
	 */
	private ArrayList stealbookTwoParams = new ArrayList();
	/**
	 * Eight entries for the third arrangement, filled last.
	 */
	private ArrayList stealbookThreeParams = new ArrayList();
	/**
	 * Kept from the constructor's context; only the constructor uses it, to turn dimension ids
	 * into pixel sizes.
	 */
	private Resources res;
	
	/**
	 * Every entry is WRAP_CONTENT in both directions and anchored to the parent's bottom, so slots
	 * differ only in their horizontal anchor and their margins. A missing dimension resource makes
	 * getDimensionPixelSize throw Resources.NotFoundException here, before any list can be used.
	 */
	public StealbookLayoutHelper(Context context) {
		// Every dimension read below goes through this one Resources reference.
		this.res = context.getResources();
		
		// select layout one components's position
		LayoutParams stealbook1User1Params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// Slot 1 of the first arrangement is the only entry in all three lists that is centred
		// horizontally instead of pinned to a side, so it gets no left or right margin.
		stealbook1User1Params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		stealbook1User1Params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		// getDimensionPixelSize rounds the resource value to whole pixels, and a non-zero size
		// becomes at least one pixel, so the results depend on screen density.
		stealbook1User1Params.bottomMargin = res.getDimensionPixelSize(R.dimen.stealbook_1_user1_marginBottom);
		// The order of add calls defines the slot index, so inserting an entry in the middle
		// shifts every later index.
		stealbookOneParams.add(stealbook1User1Params);
		
		LayoutParams stealbook1User2Params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		stealbook1User2Params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		// Right-anchored slots set only rightMargin, measured from the parent's right edge, and
		// leftMargin stays at zero.
		stealbook1User2Params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		stealbook1User2Params.bottomMargin = res.getDimensionPixelSize(R.dimen.stealbook_1_user2_marginBottom);
		stealbook1User2Params.rightMargin = res.getDimensionPixelSize(R.dimen.stealbook_1_user2_marginRight);
		stealbookOneParams.add(stealbook1User2Params);
		
		LayoutParams stealbook1User3Params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		stealbook1User3Params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		// Left-anchored slots mirror this and set only leftMargin from the resource.
		stealbook1User3Params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		stealbook1User3Params.bottomMargin = res.getDimensionPixelSize(R.dimen.stealbook_1_user3_marginBottom);
		stealbook1User3Params.leftMargin = res.getDimensionPixelSize(R.dimen.stealbook_1_user3_marginLeft);
		stealbookOneParams.add(stealbook1User3Params);
		
		LayoutParams stealbook1User4Params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		stealbook1User4Params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		// The first arrangement mixes sides: slots 2, 5 and 8 pin right, and slots 3, 4, 6 and 7
		// pin left.
		stealbook1User4Params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		stealbook1User4Params.bottomMargin = res.getDimensionPixelSize(R.dimen.stealbook_1_user4_marginBottom);
		stealbook1User4Params.leftMargin = res.getDimensionPixelSize(R.dimen.stealbook_1_user4_marginLeft);
		stealbookOneParams.add(stealbook1User4Params);
		
		LayoutParams stealbook1User5Params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		stealbook1User5Params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		stealbook1User5Params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		stealbook1User5Params.bottomMargin = res.getDimensionPixelSize(R.dimen.stealbook_1_user5_marginBottom);
		stealbook1User5Params.rightMargin = res.getDimensionPixelSize(R.dimen.stealbook_1_user5_marginRight);
		stealbookOneParams.add(stealbook1User5Params);
		
		LayoutParams stealbook1User6Params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		stealbook1User6Params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		stealbook1User6Params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		stealbook1User6Params.bottomMargin = res.getDimensionPixelSize(R.dimen.stealbook_1_user6_marginBottom);
		stealbook1User6Params.leftMargin = res.getDimensionPixelSize(R.dimen.stealbook_1_user6_marginLeft);
		stealbookOneParams.add(stealbook1User6Params);
		
		LayoutParams stealbook1User7Params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		stealbook1User7Params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		stealbook1User7Params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		stealbook1User7Params.bottomMargin = res.getDimensionPixelSize(R.dimen.stealbook_1_user7_marginBottom);
		stealbook1User7Params.leftMargin = res.getDimensionPixelSize(R.dimen.stealbook_1_user7_marginLeft);
		stealbookOneParams.add(stealbook1User7Params);
		
		LayoutParams stealbook1User8Params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		stealbook1User8Params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		stealbook1User8Params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		stealbook1User8Params.bottomMargin = res.getDimensionPixelSize(R.dimen.stealbook_1_user8_marginBottom);
		stealbook1User8Params.rightMargin = res.getDimensionPixelSize(R.dimen.stealbook_1_user8_marginRight);
		stealbookOneParams.add(stealbook1User8Params);
		
		
		// select layout two components's position
		LayoutParams stealbook2User1Params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// The second arrangement groups slots by side: slot 1 and slots 6 to 8 pin left, and slots
		// 2 to 5 pin right.
		stealbook2User1Params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		stealbook2User1Params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		stealbook2User1Params.bottomMargin = res.getDimensionPixelSize(R.dimen.stealbook_2_user1_marginBottom);
		stealbook2User1Params.leftMargin = res.getDimensionPixelSize(R.dimen.stealbook_2_user1_marginLeft);
		stealbookTwoParams.add(stealbook2User1Params);
		
		LayoutParams stealbook2User2Params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		stealbook2User2Params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		stealbook2User2Params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		stealbook2User2Params.bottomMargin = res.getDimensionPixelSize(R.dimen.stealbook_2_user2_marginBottom);
		stealbook2User2Params.rightMargin = res.getDimensionPixelSize(R.dimen.stealbook_2_user2_marginRight);
		stealbookTwoParams.add(stealbook2User2Params);
		
		LayoutParams stealbook2User3Params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		stealbook2User3Params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		stealbook2User3Params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		stealbook2User3Params.bottomMargin = res.getDimensionPixelSize(R.dimen.stealbook_2_user3_marginBottom);
		stealbook2User3Params.rightMargin = res.getDimensionPixelSize(R.dimen.stealbook_2_user3_marginRight);
		stealbookTwoParams.add(stealbook2User3Params);
		
		LayoutParams stealbook2User4Params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		stealbook2User4Params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		stealbook2User4Params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		stealbook2User4Params.bottomMargin = res.getDimensionPixelSize(R.dimen.stealbook_2_user4_marginBottom);
		stealbook2User4Params.rightMargin = res.getDimensionPixelSize(R.dimen.stealbook_2_user4_marginRight);
		stealbookTwoParams.add(stealbook2User4Params);
		
		LayoutParams stealbook2User5Params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		stealbook2User5Params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		stealbook2User5Params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		stealbook2User5Params.bottomMargin = res.getDimensionPixelSize(R.dimen.stealbook_2_user5_marginBottom);
		stealbook2User5Params.rightMargin = res.getDimensionPixelSize(R.dimen.stealbook_2_user5_marginRight);
		stealbookTwoParams.add(stealbook2User5Params);
		
		LayoutParams stealbook2User6Params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		stealbook2User6Params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		stealbook2User6Params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		stealbook2User6Params.bottomMargin = res.getDimensionPixelSize(R.dimen.stealbook_2_user6_marginBottom);
		stealbook2User6Params.leftMargin = res.getDimensionPixelSize(R.dimen.stealbook_2_user6_marginLeft);
		stealbookTwoParams.add(stealbook2User6Params);
		
		LayoutParams stealbook2User7Params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		stealbook2User7Params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		stealbook2User7Params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		stealbook2User7Params.bottomMargin = res.getDimensionPixelSize(R.dimen.stealbook_2_user7_marginBottom);
		stealbook2User7Params.leftMargin = res.getDimensionPixelSize(R.dimen.stealbook_2_user7_marginLeft);
		stealbookTwoParams.add(stealbook2User7Params);
		
		LayoutParams stealbook2User8Params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		stealbook2User8Params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		stealbook2User8Params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		stealbook2User8Params.bottomMargin = res.getDimensionPixelSize(R.dimen.stealbook_2_user8_marginBottom);
		stealbook2User8Params.leftMargin = res.getDimensionPixelSize(R.dimen.stealbook_2_user8_marginLeft);
		stealbookTwoParams.add(stealbook2User8Params);
		
		
		// select layout three components's position
		LayoutParams stealbook3User1Params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// The third arrangement alternates sides: odd slots pin right and even slots pin left.
		stealbook3User1Params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		stealbook3User1Params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		stealbook3User1Params.bottomMargin = res.getDimensionPixelSize(R.dimen.stealbook_3_user1_marginBottom);
		stealbook3User1Params.rightMargin = res.getDimensionPixelSize(R.dimen.stealbook_3_user1_marginRight);
		stealbookThreeParams.add(stealbook3User1Params);
		
		LayoutParams stealbook3User2Params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		stealbook3User2Params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		stealbook3User2Params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		stealbook3User2Params.bottomMargin = res.getDimensionPixelSize(R.dimen.stealbook_3_user2_marginBottom);
		stealbook3User2Params.leftMargin = res.getDimensionPixelSize(R.dimen.stealbook_3_user2_marginLeft);
		stealbookThreeParams.add(stealbook3User2Params);
		
		LayoutParams stealbook3User3Params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		stealbook3User3Params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		stealbook3User3Params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		stealbook3User3Params.bottomMargin = res.getDimensionPixelSize(R.dimen.stealbook_3_user3_marginBottom);
		stealbook3User3Params.rightMargin = res.getDimensionPixelSize(R.dimen.stealbook_3_user3_marginRight);
		stealbookThreeParams.add(stealbook3User3Params);
		
		LayoutParams stealbook3User4Params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		stealbook3User4Params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		stealbook3User4Params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		stealbook3User4Params.bottomMargin = res.getDimensionPixelSize(R.dimen.stealbook_3_user4_marginBottom);
		stealbook3User4Params.leftMargin = res.getDimensionPixelSize(R.dimen.stealbook_3_user4_marginLeft);
		stealbookThreeParams.add(stealbook3User4Params);
		
		LayoutParams stealbook3User5Params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		stealbook3User5Params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		stealbook3User5Params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		stealbook3User5Params.bottomMargin = res.getDimensionPixelSize(R.dimen.stealbook_3_user5_marginBottom);
		stealbook3User5Params.rightMargin = res.getDimensionPixelSize(R.dimen.stealbook_3_user5_marginRight);
		stealbookThreeParams.add(stealbook3User5Params);
		
		LayoutParams stealbook3User6Params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		stealbook3User6Params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		stealbook3User6Params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		stealbook3User6Params.bottomMargin = res.getDimensionPixelSize(R.dimen.stealbook_3_user6_marginBottom);
		stealbook3User6Params.leftMargin = res.getDimensionPixelSize(R.dimen.stealbook_3_user6_marginLeft);
		stealbookThreeParams.add(stealbook3User6Params);
		
		LayoutParams stealbook3User7Params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		stealbook3User7Params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		stealbook3User7Params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		stealbook3User7Params.bottomMargin = res.getDimensionPixelSize(R.dimen.stealbook_3_user7_marginBottom);
		stealbook3User7Params.rightMargin = res.getDimensionPixelSize(R.dimen.stealbook_3_user7_marginRight);
		stealbookThreeParams.add(stealbook3User7Params);
		
		LayoutParams stealbook3User8Params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		stealbook3User8Params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		stealbook3User8Params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		stealbook3User8Params.bottomMargin = res.getDimensionPixelSize(R.dimen.stealbook_3_user8_marginBottom);
		stealbook3User8Params.leftMargin = res.getDimensionPixelSize(R.dimen.stealbook_3_user8_marginLeft);
		// After this line each of the three lists holds exactly eight entries.
		stealbookThreeParams.add(stealbook3User8Params);
	}
	
	/**
	 * get the stealbook layout params
	 */
	public final ArrayList pickLayoutParams(){
    	// A new Random is made on each call with its own seed, so successive picks are separate
    	// draws rather than steps in one shared sequence.
    	Random rand = new Random();
    	// nextInt(10) yields 0 to 9, and the remainder by 3 maps 0, 3, 6 and 9 to 0, maps 1, 4 and
    	// 7 to 1, and maps 2, 5 and 8 to 2. The first arrangement therefore comes up 4 times in
    	// 10, and each of the others 3 times in 10.
    	int randValue= rand.nextInt(10) % 3;
    	
    	// Returns the stored list itself, not a copy, so a caller that edits an entry's rules or
    	// margins changes that arrangement for every later pick.
    	return  0 == randValue? stealbookOneParams:(1 == randValue? stealbookTwoParams:stealbookThreeParams);
    	
	}

}
