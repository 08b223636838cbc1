/*
 * Supplies ViewPager pages built from PageEntry descriptions, keeping each created page in a
 * position-keyed map for reuse. instantiateItem creates a page through AppUtils.createView on
 * first request, passes it the parent view, and calls onLoadFinished right away only for the
 * current position or when preload is set. destroyItem does nothing, so pages are never removed
 * from the container or the map. pauseViews and destroyViews call onPaused on all cached pages,
 * while resumeViews, resumeAt and forceResumeAt call onLoadFinished, resumeAt only on pages not
 * yet initialized.
 */
package com.quavatro.ingkee.v1.ui.gift;

import android.annotation.SuppressLint;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.quavatro.ingkee.common.log.InKeLog;
import com.quavatro.ingkee.common.util.AppUtils;
import com.quavatro.ingkee.ui.base.IngKeeBaseView;
import com.quavatro.ingkee.ui.base.ParentAware;
import com.quavatro.ingkee.ui.base.ViewParam;

import java.util.HashMap;
import java.util.List;

public class PageAdapter extends PagerAdapter implements ParentAware{
	
	private List<PageEntry> items;
	public PageAdapter(List<PageEntry> items) {
		this.items = items ;
	}

	public static class PageEntry{
		public ViewParam param;
		public Class<?> cellClass;
		
		public PageEntry(Class<?> cls,ViewParam param ){
			this.cellClass = cls;
			this.param = param;
		}
		
	}

	/**
	 * Once created, a page is never removed from this map, so it is reused for the adapter's
	 * lifetime.
	 */
	@SuppressLint("UseSparseArrays")
	private HashMap<Integer, IngKeeBaseView> views = new HashMap<Integer, IngKeeBaseView>();
	
	private int currentPosition = 0 ;
	private IngKeeBaseView parentView;
	
	/**
	 * Only pauses the cached pages; it neither clears the map nor detaches the views.
	 */
	public void destroyViews(){
		if(views!=null&&views.size()>0){
			for(java.util.Map.Entry<Integer, IngKeeBaseView> entry:views.entrySet()){
				IngKeeBaseView view = entry.getValue();
				if(view!=null){
					view.onPaused();
				}
			}
		}
	}
	
	/**
	 * Only affects pages created afterwards; a page that already exists is not loaded by this
	 * call.
	 */
	public void setCurrentPosition(int position){
		currentPosition = position ;
	}
	
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
	}  
	
	@Override
	public int getCount() {
		if(items==null) return 0 ;
		return items.size();
	}
	
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		InKeLog.logInfo("DMPagerAdapter", "instantiateItem:position:"+position);
		// items must be non-null and hold an entry for position here, or this throws.
		PageEntry entry = this.items.get(position);
		IngKeeBaseView view = null ;
		if(views.containsKey(position)){
			view = views.get(position);
		}else{
			view = AppUtils.createView(container.getContext(), entry.cellClass,entry.param);
			view.setViewParam(entry.param);
			if(view instanceof ParentAware){
				((ParentAware)view).setParentView(this.parentView);
			}
			
			// Other pages wait for resumeAt or resumeViews unless preload is on; e.g. with
			// currentPosition 0 and preload false, page 1 is created without loading.
			if(position==currentPosition){
				view.onLoadFinished();
			}else{
				if(preload){
					view.onLoadFinished();
				}
			}
			
			views.put(position, view);
		}
		
		// The container check keeps a cached page from being added twice, which would throw
		// because the view already has a parent.
		if(container.indexOfChild(view)==-1){
			container.addView(view);
		}
		return view;
	}
	
	
	@Override
	public boolean isViewFromObject(View view, Object object) {
		if(view==object){
			return true ;
		}
		return false;
	}

	
	

	/**
	 * Package-private and false unless set elsewhere in the package; when true, every newly
	 * created page loads immediately.
	 */
	boolean preload ;
	
	public void pauseViews(){
		if(views!=null&&views.size()>0){
			for(java.util.Map.Entry<Integer, IngKeeBaseView> entry:views.entrySet()){
				IngKeeBaseView view = entry.getValue();
				if(view!=null){
					view.onPaused();
				}
			}
		}
	}
	
	public void resumeViews(){
		if(views!=null&&views.size()>0){
			for(java.util.Map.Entry<Integer, IngKeeBaseView> entry:views.entrySet()){
				IngKeeBaseView view = entry.getValue();
				if(view!=null){
					view.onLoadFinished();
				}
			}
		}
	}
	

	public IngKeeBaseView getViewAt(int position){
		if(views!=null){
			return views.get(position);
		}
		return null;
	}
	
	public void resumeAt(int position){
		IngKeeBaseView view = getViewAt(position);
		if(view!=null){
			// Loads a page only once: pages already initialized are skipped, while forceResumeAt
			// reloads regardless.
			if(!view.initialized){
				try {
					view.onLoadFinished();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	public void forceResumeAt(int position){
		IngKeeBaseView view = getViewAt(position);
		if(view!=null){
			try {
				view.onLoadFinished();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void setParentView(IngKeeBaseView v) {
		this.parentView = v;
	}
	
}
