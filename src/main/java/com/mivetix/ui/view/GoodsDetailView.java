/*
 * Stacks the first and second goods pages in one vertical scroll container and snaps between them
 * when the finger lifts. initView binds and initialises both pages; it must run before the first
 * layout and before setViewData, since both use the page fields. Each layout reads page one's
 * height and the viewport height, passes the viewport height to the first page for its bottom
 * check, and sizes the second page to one viewport. isPageOne records which page the last snap
 * landed on.
 */
package com.mivetix.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ScrollView;

import com.mivetix.R;
import com.mivetix.bean.GoodsBean;

public class GoodsDetailView extends ScrollView{

    private GoodsDetailFirstView mDetailFirstView;
    
    private GoodsDetailSecondView mDetailSecondView;
    
    /**
     * Viewport height, fixed at the first layout that measures it as nonzero.
     */
    private int mHeight;

    /**
     * Measured height of the first page, which is also the scroll offset where page two begins.
     */
    private int pageOneHeight;
    
    private boolean isPageOne = true;


    public GoodsDetailFirstView getDetailFirstView() {
        return mDetailFirstView;
    }

    public GoodsDetailSecondView getDetailSecondView() {
        return mDetailSecondView;
    }

    public GoodsDetailView(Context context) {
        this(context,null);
    }
    

    public GoodsDetailView(Context context, AttributeSet attrs) {
        this(context,attrs,0);
    }

    public GoodsDetailView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
    
    public void initView(){
        mDetailFirstView = (GoodsDetailFirstView) findViewById(R.id.goods_first_view);
        mDetailFirstView.init();
        
        mDetailSecondView = (GoodsDetailSecondView) findViewById(R.id.goods_second_view);
        mDetailSecondView.init();
    }
    
    public void setViewData(GoodsBean bean, String[] images){
        mDetailFirstView.setData(bean,images);
    }


    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        ViewGroup pView = (ViewGroup) getChildAt(0);

        // The container's first child is taken as page one.
        pageOneHeight = pView.getChildAt(0).getMeasuredHeight();
        
        // Captured once; later size changes of this view do not update it.
        if(mHeight == 0){
            mHeight = getMeasuredHeight();
        }
        
        mDetailFirstView.setContentHeight(mHeight);
        // Setting the height here does not request a new layout; it takes effect on a later layout
        // pass.
        mDetailSecondView.getLayoutParams().height = mHeight;
    }

 



    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int action = ev.getAction();

        if (action == MotionEvent.ACTION_UP) {
            int scrollY = getScrollY();
           // The snap threshold is a quarter of the viewport. For example, with mHeight 1600 and
           // pageOneHeight 2400, deltaY is 800. A release at 1200 or more moves to page two, and a
           // release from 800 to 1199 snaps back to 800.
           int criteria = mHeight / 4;

            if (isPageOne) {
                int deltaY = pageOneHeight - mHeight;
                if (scrollY >= deltaY + criteria) {
                    // 如果超过某个临界值，就进入第二页
                    smoothScrollTo(0, pageOneHeight);
                    isPageOne = false;
                } else if(scrollY >= deltaY ){
                    // A release between the bottom of page one and the threshold snaps back to
                    // that bottom; a release above deltaY leaves the scroll where it is.
                    smoothScrollTo(0, deltaY);
                }
                
            
            } else {
                

                // Distance above the page boundary. For example, with mHeight 1600 and
                // pageOneHeight 2400, a release at 2000 gives 400, which meets the threshold of
                // 400 and returns to the top.
                int scrollpadding = pageOneHeight - scrollY;
                
                if(scrollpadding >= criteria){
                    // Going back to page one scrolls to offset 0, not to the bottom of page one.
                    smoothScrollTo(0, 0);
                    isPageOne = true;
                }else{
                    smoothScrollTo(0, pageOneHeight);
                }
                
                
            }

            // Consuming the up without calling super skips ScrollView's own release handling, such
            // as flinging.
            return true;
        }
        return super.onTouchEvent(ev);
    }
}
