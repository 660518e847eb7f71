/*
 * Pages a list of Card images in a ViewPager as an endless loop: the count is Integer.MAX_VALUE
 * and each position maps to a card by modulo. Each page is a new padded ImageView built in
 * instantiateItem from the card's drawable resource, and a tap passes that card to the supplied
 * ClickListener. destroyItem removes the page view. isViewFromObject compares by identity because
 * the page view itself is the key object.
 */
package org.vv.children.music;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Parcelable;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.List;

import org.vv.vo.Card;

public class PageAdapter extends PagerAdapter {
	private static final String TAG = "PageAdapter.java";
	private Context mContext;
	private int screenWidth;
	private List<Card> cards;
	private ClickListener clickListener;

	public PageAdapter(Context mContext,int screenWidth,List<Card> cards,ClickListener clickListener) {
		super();
		this.mContext = mContext;
		this.screenWidth = screenWidth;
		this.cards = cards ;
		this.clickListener = clickListener;
	}
	@Override
	public int getItemPosition(Object object) {
		return super.getItemPosition(object);
	}
	@Override
	public void destroyItem(View container, int position, Object object) {
		Log.d(TAG, "destroyItem(View view, int arg1, Object object)  arg1: "+position);
		((ViewPager)container).removeView((View)object);  
	}
	@Override
	public void finishUpdate(View container) {
		
	}

	
	@Override
    public Object instantiateItem(View view, int position) 
    {
		Log.d(TAG, "position : " + position);
		ImageView page = null;
		// Wraps any pager position onto the cards: with 3 cards, position 7 shows card 1. cards
		// must not be empty, since position % 0 throws ArithmeticException.
		int newPosition = position % cards.size();
		Card card = cards.get(newPosition);
		page = new ImageView(mContext);
		// Padding is 8% of screenWidth, which is in pixels. For example, width 1080 at density 3 is
		// 360 dp, giving 28.8 dp, which dip2px makes 86 px.
		float paddingVal = px2dip(screenWidth)*0.08f;
		page.setPadding(dip2px(paddingVal), dip2px(paddingVal), dip2px(paddingVal), dip2px(paddingVal));
		BitmapFactory.Options options=new BitmapFactory. Options();  
		options.inPreferredConfig = Bitmap.Config.ARGB_8888;  
		options.inPurgeable = true;  
		options.inInputShareable = true;  
		options.inSampleSize = 1;
		// Decodes the resource at full size, then copies it into a mutable ARGB_8888 bitmap for
		// the page.
		Bitmap bitmap = BitmapFactory.decodeResource(mContext.getResources(), card.getImgId(),options).copy(Bitmap.Config.ARGB_8888, true);  
		page.setImageBitmap(bitmap);
		page.setOnClickListener(new OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				// Passes the card captured for this page, not the pager's current position.
				clickListener.click(card);
			}
		});
		((ViewPager)view).addView(page,0);
		Log.d(TAG, "instantiateItem(View view, int position)  page count: "+((ViewPager)view).getChildCount());
        return page;
    }
	
	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
	
	/**
	 * Divides by density and rounds half up by adding 0.5 before truncating: 1080 px at density
	 * 2.75 is 392.7, which gives 393.
	 */
	public int px2dip(float pxValue) { 
        final float scale = mContext.getResources().getDisplayMetrics().density; 
        return (int) (pxValue / scale + 0.5f);  
	}
	/** 
	 * 根据手机的分辨率从 dp 的单位 转成为 px 
	 */  
	public int dip2px(float dipValue) 
	{   
		final float scale = mContext.getResources().getDisplayMetrics().density;   
		// Multiplies by density with the same round-half-up: 10 dp at density 2.75 is 27.5 plus
		// 0.5, which gives 28 px.
		return (int) (dipValue * scale + 0.5f);  
	}

	@Override
	public int getCount() {
		//返回极大值以实现循环滑动
		return Integer.MAX_VALUE;
	}
	
	@Override
	public void restoreState(Parcelable state, ClassLoader loader) 
	{
		
	}
	
	@Override
	public Parcelable saveState() 
	{
		// Nothing is saved, so this adapter does not restore the pager's state.
		return null;
	}
	
	@Override
	public void startUpdate(View container) 
	{
		
	}
	/**
	 * Receives the card shown on the page that was tapped.
	 */
	public interface ClickListener
	{
		 void click(Card card);
	}
	
}
