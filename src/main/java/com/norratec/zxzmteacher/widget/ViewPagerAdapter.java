/*
 * Supplies an endless banner carousel in which each page is an ImageView built from a picture URL
 * and its matching ImageInfo, cycled by taking the pager position modulo the picture count. A
 * picture loads through Picasso when the item has a banner key; otherwise a fallback drawable
 * shows. Tapping a page opens ShareActivity with the item's link, title, content and icons in a
 * Bundle.
 */
package com.norratec.zxzmteacher.widget;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.squareup.picasso.Picasso;
import com.norratec.zxzmteacher.R;
import com.norratec.zxzmteacher.activity.ShareActivity;
import com.norratec.zxzmteacher.entity.ImageInfo;
import com.norratec.zxzmteacher.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class ViewPagerAdapter extends PagerAdapter {
	private List<String> pics;
	private Context context;
	private ArrayList<ImageInfo> imageList;
	/**
	 * Appended to every picture URL before loading.
	 */
	private String imgConfig="?imageView2/2/h/190";//设置图片的参数
	public ViewPagerAdapter() {
	}
	public ViewPagerAdapter(List<String> pics, Context context, ArrayList<ImageInfo> imageList) {
		this.pics = pics;
		this.context = context;
		this.imageList = imageList;
	}
	@Override
	public int getCount() {
		// Effectively unbounded so the carousel can keep scrolling; instantiateItem wraps
		// positions back into the list.
		return Integer.MAX_VALUE;
	}
	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the ImageView itself as the page key, so identity comparison is
		// enough.
		return view == object;
	}
    @Override
    public int getItemPosition(Object object) {
        return super.getItemPosition(object);
    }
	@Override
	public Object instantiateItem(View container, int position) {
		// pics must be non-empty and imageList at least as long; e.g. position 7 with three
		// pictures gives index 1.
		int posi = position % pics.size();
		ImageView imageView = new ImageView(context);
		final ImageInfo imageInfo = imageList.get(posi);
		String bannerKey = imageInfo.getBannerKey();
		if(StringUtils.isNotBlank(bannerKey)){
			Picasso.with(context).load(pics.get(posi)+imgConfig).placeholder(R.drawable.banner_error).error(R.drawable.banner_error).into(imageView);
		}else{
			imageView.setImageResource(R.drawable.banner_error);
		}

		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		imageView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			@Instrumented
			public void onClick(View v) {
				VdsAgent.onClick(this, v);
				if(imageList.size() > 0){
					final String sourceUrl = imageInfo.getSourceUrl();
					String title = imageInfo.getTitle();
					String content = imageInfo.getContent();
					String imageKeys = imageInfo.getImageKeys();//share 图标
					String picUrl = imageInfo.getBannerKey();//分享图标
					// Links that are blank or contain the text null open nothing.
					if(StringUtils.isNotBlank(sourceUrl) && !sourceUrl.contains("null")){
						Intent intent = new Intent();
						intent.setClass(context, ShareActivity.class);
						Bundle bundle = new Bundle();
						if(sourceUrl.startsWith("http")){
							bundle.putString("resouceUrl", sourceUrl);
						}else{
							bundle.putString("resouceUrl", "http://"+sourceUrl);
						}
						bundle.putString("titleName", title);
						bundle.putString("content", content);
						bundle.putString("icon", imageKeys);
						bundle.putString("picUrl", picUrl);
						intent.putExtras(bundle);
						context.startActivity(intent);
					}
				}
			}
		});
		((ViewPager) container).addView(imageView, 0);
		return imageView;
	}

	@Override
	public void destroyItem(View container, int position, Object object) {
		((ViewPager) container).removeView((View)object);
	}
}
