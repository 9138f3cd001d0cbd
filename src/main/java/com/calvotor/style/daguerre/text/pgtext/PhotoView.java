/*
 * A custom Android view that holds a stack of movable items (text, stickers and other BaseItem
 * kinds) and paints them over one another, with index 0 painted last so it sits on top. Every item
 * lives in mvitems, and text and sticker items are also kept in their own lists so they can be
 * counted or removed by kind. A single selected item is tracked by mSelectedIndex together with
 * each item's isSelected flag, and the reorder and delete methods keep the two in step. onDraw
 * paints every item, then adds a snap guide, delete and rotate buttons or a lock button to the
 * selected one, and records where those buttons were drawn. Rotation and scaling helpers turn
 * finger motion into item transforms, snapping the angle to a multiple of 90 degrees when it comes
 * within OFFSET_ANGLE.
 */
package com.calvotor.style.daguerre.text.pgtext;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DrawFilter;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.calvotor.style.daguerre.R;
import com.calvotor.style.daguerre.activity.EditActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;

public class PhotoView extends View {

    public boolean lock;
    /**
     * Index into mvitems of the selected item, or -1 when nothing is selected; it must be adjusted
     * whenever items before it are removed or the list is reordered.
     */
    protected int mSelectedIndex;
    private int freePicSelectedId;
    private Timer breathTimer;
    /** 全部子项 */
    private List<BaseItem> mvitems = new ArrayList<BaseItem>();
    /** 图片类 */
    private List<BaseItem> mPicItems = new ArrayList<BaseItem>();
    /** 文字 */
    private List<BaseItem> mTextItems = new ArrayList<BaseItem>();
    /** 贴纸 */
    private List<BaseItem> mDecoItems = new ArrayList<BaseItem>();
    private Paint mBluePaint;
    /** 上一次触点到子项中心的距离 */
    private float mStartDistance = 1;
    private final int MODE_DRAG = 2;
    private int mMode;
    /** 上一个角度 */
    private float preDegree = 0f;
    /** 上一个相对角度 */
    private float lastDegree = 0f;
    private boolean mIsMoving = false;
    /** 点下时的坐标 */
    private Point mDownPoint = null;
    private RectF mTextLtrec = new RectF();
    private RectF mTextRbrec = new RectF();
    private RectF mItemLorec = new RectF();
    private Bitmap mTouchButton;
    private Bitmap mTextDelButton;
    private Bitmap mTextRotateButton;
    private Bitmap mItemLockButton;
    private long lastTime = 0l;
    private EditActivity photoGridActivity;
    // 是否第一次双指移动
    private boolean isFirstZoom = true;
    //是否双指同时移动
    private boolean isMoultiMove;
    //是否有选中项
    private boolean isSelectItem;
    private boolean isFirstIn = true;
    private long down_time;

    private float path_width = 3f;
    /**
     * Paint for the cross-shaped guide drawn through a selected item's centre while it is being
     * moved and its angle is near a multiple of 90.
     */
    private Paint dashPaint = new Paint();
    private Paint doodlePaint = new Paint();

    /**
     * Snap tolerance in degrees: an angle within 3 degrees of a multiple of 90 is pulled onto it.
     */
    private static final float OFFSET_ANGLE = 3f;

    //影片模式
    private boolean isMovieMode = false;
    /**
     * Turns on anti-aliasing, bitmap filtering and dithering for everything drawn on the canvas,
     * so rotated and scaled bitmaps are smoothed.
     */
    private DrawFilter mDrawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG |
            Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);

    /**
     * Layout-inflation constructor: only the blue paint is set up here, so photoGridActivity stays
     * null and the dash paint keeps its default width.
     */
    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initBluePaint();
    }

    public PhotoView(EditActivity context) {
        super(context);
        this.photoGridActivity = context;
        initBluePaint();
        dashPaint.setStyle(Paint.Style.STROKE);
        dashPaint.setColor(0xc0d7d7d7);

        doodlePaint.setAntiAlias(true);
        doodlePaint.setStyle(Paint.Style.FILL);

        // Guide line width is twice the screen density with a floor of 2 pixels: density 1.5 gives
        // 3, density 0.75 gives 1.5, which is raised to 2.
        path_width = photoGridActivity.getResources().getDisplayMetrics().density * 2;
        if (path_width < 2) {
            path_width = 2;
        }
        dashPaint.setStrokeWidth(path_width);

        // Hands this view's master item list to the shared PhotoViewContainer instance.
        PhotoViewContainer.getInstance().setItems(mvitems);

    }
    private void initBluePaint() {
        mBluePaint = new Paint();
        mBluePaint.setColor(Color.BLUE);
        mBluePaint.setAntiAlias(true);
    }

    /**
     * 添加子项
     */
    public synchronized void addItem(BaseItem item) {
        // Stickers and text go into their kind lists as well; any other kind is held only in
        // mvitems.
        if (item instanceof StickerItem) {
            mDecoItems.add(item);
        } else if (item instanceof TextItem) {
            mTextItems.add(item);
        }
        // Appended at the end, so a new item is painted first and lies under every existing item
        // until it is brought to the front.
        mvitems.add(item);
        adjustItemsOrder();
    }
    /**
     * 批量添加贴纸
     */
    public synchronized void addDecoItemBatch(ArrayList<StickerItem> list) {
        // Each new sticker is moved to index 0 in turn, so the last one in the batch ends up on
        // top: with mvitems [X] and a batch [A, B], the order becomes [B, A, X]. The selection
        // that bringItemToFront sets is then cleared.
        mDecoItems.addAll(list);
        mvitems.addAll(list);
        for(StickerItem item:list){
            bringItemToFront(item);
        }
        clearSelectedStatus();
    }
    /**
     * 只保留mSelectedIndex处的子项为选中状态
     */
    private synchronized void adjustItemsOrder() {
        // Clears isSelected on every item except the one at mSelectedIndex; the selected item's
        // own flag is left as it is, and nothing happens when no index is selected.
        if (mSelectedIndex != -1) {
            for (int i=0;i<mvitems.size();i++) {
                if (i!=mSelectedIndex) {
                    mvitems.get(i).isSelected = false;
                }
            }
        }
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        canvas.setDrawFilter(mDrawFilter);

        // Walks from the last index down to 0, so later entries are painted first and index 0 ends
        // up topmost.
        for (int i = mvitems.size() - 1; i >= 0 ; i--) {
            BaseItem item = mvitems.get(i);
            if (item instanceof TextItem) {
                TextItem text = (TextItem)item;
                try {
                	// Renders the text; on success the three overflow flags are cleared so the
                	// normal border and buttons can appear again.
                	text.draw4view(canvas);
                    text.tooLongEdit = false;
                    text.tooLongEditView = false;
                    text.tooLongEditFont = false;
                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                    // Text too large to render is flagged and made the selected item;
                    // tooLongEditFont is only reset on success and is left untouched here.
                    text.tooLongEdit = true;
                    text.tooLongEditView = true;
                    // 文字超长时选中该文字
                    mSelectedIndex = i;
                    mvitems.get(mSelectedIndex).isSelected = true;
                    if (!text.isTextTyping()) {
                    	
                    }
                }
                // The last good text is kept only when rendering succeeded, so after an overflow
                // mTextSaved still holds the earlier text.
                if (!text.tooLongEditView) {
                    text.mTextSaved = text.getText();
                }
            } else {
                item.draw(canvas);
            }

            if(item.isSelected && mIsMoving && !item.lockItem && item.showLine)
            {
                // Width and height are the distances between two pairs of opposite entries in
                // dstPs; the longer of the two, enlarged by 20 percent, sizes a cross centred on
                // dstPs[16], dstPs[17]. For width 100 and height 80 the cross is 120 long.
                int width = (int)getDistanceTwoPoints(item.dstPs[14] , item.dstPs[15] , item.dstPs[6] , item.dstPs[7] );
                int height = (int)getDistanceTwoPoints(item.dstPs[2] , item.dstPs[3] , item.dstPs[10] , item.dstPs[11] );
                int pathWidth = width > height ? width : height;
                pathWidth = (int) (pathWidth * 1.2f);
                drawDashPath(canvas, new PointF(item.dstPs[16] , item.dstPs[17]), pathWidth, dashPaint);
            }
            
            // 如果选中，就显示删除和旋转按钮
            if (!isMovieMode && item.isSelected && !mIsMoving && !item.lockItem) {
                // 文字输入中不显示按钮
            	if (!(item instanceof TextItem) || !((TextItem) item).isTextTyping()) {
	                // Button bitmaps are decoded on first use and decoded again if they were
	                // recycled, for example after the view was detached and attached again.
	                if (mTextDelButton == null || mTextDelButton.isRecycled()) {
	                    mTextDelButton = BitmapFactory.decodeResource(getResources(), R.drawable.ic_text_delete);
	                }
	                if (mTextRotateButton == null || mTextRotateButton.isRecycled()) {
	                    mTextRotateButton = BitmapFactory.decodeResource(getResources(), R.drawable.ic_text_scale);
	                }
	                // Both button hit rectangles use the delete button's size, including the one
	                // recorded for the rotate button.
	                int width = mTextDelButton.getWidth();
	                int height = mTextDelButton.getHeight();
	                // Each button is centred on a corner point of the item's transformed outline;
	                // for a mirrored sticker another pair of corners is used so the buttons stay
	                // on the same visible side.
	                float[] lt = generateTouchPoint2(item, item.dstPs[0], item.dstPs[1]);
	                float[] rb = generateTouchPoint2(item, item.dstPs[8], item.dstPs[9]);
	                // 贴纸镜像时，按钮换用另一组顶点
	                if (item instanceof StickerItem && ((StickerItem) item).mirrorH == -1) {
	                	lt = generateTouchPoint2(item, item.dstPs[4], item.dstPs[5]);
	                	rb = generateTouchPoint2(item, item.dstPs[12], item.dstPs[13]);
	                }
	
	                // 画线，即框框
	                if (item instanceof TextItem && !((TextItem) item).tooLongEdit) {
	                    // The text border bitmap is drawn with the item's own matrix so it rotates
	                    // and scales with the text; it is rebuilt with initBorder when missing or
	                    // recycled.
	                    Bitmap tmBm = ((TextItem) item).mBorder;
	                    if (tmBm !=null && !tmBm.isRecycled()) {
	                    	canvas.drawBitmap(tmBm, item.matrix, null);
	                    } else {
	                        ((TextItem) item).initBorder();
	                        if (((TextItem) item).mBorder != null && !((TextItem) item).mBorder.isRecycled()) {
	                            canvas.drawBitmap(((TextItem) item).mBorder, item.matrix, null);
	                        }
	                    }
	                }
	                // 画删除和旋转按钮
	                canvas.drawBitmap(mTextDelButton, lt[0], lt[1], null);
	                canvas.drawBitmap(mTextRotateButton, rb[0], rb[1], null);
	                // Records where the delete and rotate buttons were drawn in view coordinates,
	                // for matching later touches against them.
	                mTextLtrec.set(lt[0], lt[1], lt[0] + width, lt[1] + height);
	                mTextRbrec.set(rb[0], rb[1], rb[0] + width, rb[1] + height);
            	}
            } else if (!isMovieMode && item.isSelected && !mIsMoving && item.lockItem) {
                // Locked items get a single lock button instead of delete and rotate, centred on
                // another corner and recorded in mItemLorec.
                if (mItemLockButton == null || mItemLockButton.isRecycled()) {
                	mItemLockButton = BitmapFactory.decodeResource(getResources(), R.drawable.ic_text_edit);
                }
                int width = mItemLockButton.getWidth();
                int height = mItemLockButton.getHeight();
                float[] lt = generateTouchPoint3(item, item.dstPs[4], item.dstPs[5]);
                // 贴纸镜像时，按钮换用另一个顶点
                if (item instanceof StickerItem && ((StickerItem) item).mirrorH == -1) {
                	lt = generateTouchPoint3(item, item.dstPs[0], item.dstPs[1]);
                }

                // 画线，即框框
                if (item instanceof TextItem && !((TextItem) item).tooLongEdit) {
                    Bitmap tmBm = ((TextItem) item).mBorder;
                    if (tmBm !=null && !tmBm.isRecycled()) {
                    	canvas.drawBitmap(tmBm, item.matrix, null);
                    } else {
                        ((TextItem) item).initBorder();
                        canvas.drawBitmap(((TextItem) item).mBorder, item.matrix, null);
                    }
                }
                // 画锁定按钮
                canvas.drawBitmap(mItemLockButton, lt[0], lt[1], null);
                mItemLorec.set(lt[0], lt[1], lt[0] + width, lt[1] + height);
            }
        }
    }

    private void drawDashPath(Canvas mCanvas, PointF center, int max_border , Paint localPaint) {
        // Splits each arm into segments of path_width and draws only the even ones, so dashes and
        // gaps are of equal length. With max_border 120 and path_width 3 there are 40 segments and
        // 20 dashes per arm, starting 60 pixels before the centre.
        int num = (int) (max_border / path_width);
        float start_h = center.x - max_border / 2;
        int i = 0;
        for (i = 0; i < num; i++) {
            if (i % 2 == 0) {
                mCanvas.drawLine(start_h + path_width * (i), center.y, start_h + path_width * (i + 1), center.y, localPaint);
            }
        }
        float start_v = center.y - max_border / 2;
        for (i = 0; i < num; i++) {
            if (i % 2 == 0) {
                mCanvas.drawLine(center.x, start_v + path_width * (i), center.x, start_v + path_width * (i + 1), localPaint);
            }
        }
    }


    /**
     * Snaps an angle that is within OFFSET_ANGLE of a multiple of 90. For non-text items
     * offsetDegree is set directly: 92 becomes 90, 88 becomes 90 and -88 becomes -90. Text items
     * are turned by the same correction through rotateByCenter instead.
     */
    private void autoFixRotate(BaseItem item){
        if(item != null){
            if (!(item instanceof TextItem)) {

                // Java's remainder keeps the sign of offsetDegree, so se lies between -90 and 90,
                // and the positive and negative cases need opposite corrections.
                float se = item.offsetDegree % 90;
                if (Math.abs(se) < OFFSET_ANGLE) {
                    item.offsetDegree = item.offsetDegree - se;
                } else if (Math.abs(se) > 90 - OFFSET_ANGLE) {
                    if (se > 0) {
                        item.offsetDegree += 90 - se;
                    } else {
                        item.offsetDegree -= 90 + se;
                    }
                }
            } else {

                float se = item.offsetDegree % 90;
                if (Math.abs(se) < OFFSET_ANGLE) {
                    item.rotateByCenter(-se);
                } else if (Math.abs(se) > 90 - OFFSET_ANGLE) {
                    if (se > 0) {
                        item.rotateByCenter(90 - se);
                    } else {
                        item.rotateByCenter(-se - 90);
                    }
                }
            }
        }
    }


    @Override
    public synchronized boolean onTouchEvent(MotionEvent event) {
        // Touch events go to the base View, and true is always returned so the view keeps
        // receiving the rest of the gesture.
        super.onTouchEvent(event);
        return true;
    }


    /**
     * 计算角度
     */
    private float computeDegree(PointF p1, PointF p2) {
        float tran_x = p1.x - p2.x;
        float tran_y = p1.y - p2.y;
        float degree = 0f;
        double value = tran_x / Math.sqrt(tran_x * tran_x + tran_y * tran_y);
        // Float rounding can push the ratio slightly past 1 or -1, which asin cannot take, so it
        // is clamped.
        if(value > 1){
            value = 1;
        } else if(value < -1){
            value = -1;
        }
        float angle = (float) (Math.asin(value) * 180 / Math.PI);
        if (tran_x >= 0f && tran_y <= 0f) { // 第一象限
            degree = 360f - angle;

        } else if (tran_x <= 0f && tran_y <= 0f) { // 第二象限
            degree = 0f - angle;

        } else if (tran_x <= 0f && tran_y >= 0f) { // 第三象限
            degree = 180f + angle;

        } else if (tran_x >= 0f && tran_y >= 0f) { // 第四象限
            degree = 180f + angle;

        }
        return degree;
    }


    /**
     * 单指操作：旋转缩放或平移
     */
    private void onePointAction(MotionEvent event, BaseItem item) {
        // Rotate-and-scale path used while a down point is recorded and only one finger moves;
        // otherwise, in drag mode, the item is translated.
        if (mDownPoint != null && !isMoultiMove) {//旋转与缩放操作
            float tmpDistance;
            PointF downP = new PointF((int) event.getX(), (int) event.getY());
            PointF middleP = new PointF(item.getMiddlePoint()[0], item.getMiddlePoint()[1]);
            preDegree = computeDegree(downP, middleP);
            // Rotation since the previous move is the change in the finger's angle around the item
            // centre; it is added to offsetDegreeTemp, a running angle that is kept even while the
            // item is snapped.
            float degree = lastDegree - preDegree;
            item.offsetDegreeTemp = item.offsetDegreeTemp + degree;

            float se = Math.abs(item.offsetDegreeTemp % 90);
            boolean willFit = false;
            // Snapping is chosen when the running angle is within 3 degrees of a multiple of 90:
            // 88 or 2 qualify, 45 does not.
            if (se < OFFSET_ANGLE || Math.abs(se - 90) < OFFSET_ANGLE) {
                willFit = true;
            }

            if (willFit) { // 吸附效果
                item.showLine = true;
                // Near a right angle the item turns by this step and autoFixRotate pulls it onto
                // the multiple of 90, and the guide cross is shown.
                item.rotateByCenter(degree);
                autoFixRotate(item);

            } else {
                item.showLine = false;
                // Away from a right angle the item turns by the gap between the running angle and
                // offsetDegree, so the finger's full rotation is applied once it leaves the snap
                // zone.
                item.rotateByCenter(item.offsetDegreeTemp - item.offsetDegree);
            }
            lastDegree = preDegree;
            //*******************************旋转结束


            tmpDistance = getDistanceTwoPoints(event.getX(), event.getY(),item.getMiddlePoint()[0],item.getMiddlePoint()[1]);
            // Scale is the ratio of the new finger-to-centre distance to the previous one, applied
            // step by step: going from 100 to 150 scales by 1.5. Enlarging is always allowed;
            // shrinking only while the item is at least 10 pixels wide and high.
            if (mStartDistance != 0) {
                if (tmpDistance / mStartDistance > 1) { //放大时不限制大小
                    item.scale(tmpDistance / mStartDistance);
                } else if (item.getCurrentWidth() >= 10 && item.getCurrentHeight() >= 10) {
                    item.scale(tmpDistance / mStartDistance);
                }
            }
            mStartDistance = tmpDistance;
        } else if ((mMode == MODE_DRAG)) { // 移动操作
            if (isMoultiMove) {
                return;
            }
            isFirstIn = true;

            // Moves the item by the finger's offset from its last recorded point, then stores the
            // new point so the next move is relative to it; text being typed is not moved.
            if (item.previousPoint != null) {
                // 文字输入中不让移动
                if (!(item instanceof TextItem) || !((TextItem) item).isTextTyping()) {
                    item.translate((int) event.getX() - item.previousPoint.x, (int) event.getY() - item.previousPoint.y);
                    item.previousPoint = new Point((int) event.getX(), (int) event.getY());
                }
            }
        }
        invalidate();
    }




    /**
     * 把子项移到最前并选中
     */
    public synchronized void bringItemToFront(BaseItem item) {
        ArrayList<BaseItem> tmpList = new ArrayList<BaseItem>();
        BaseItem[] itArrary = new BaseItem[mvitems.size()];
        int seletIndex = mvitems.indexOf(item);
        tmpList.addAll(mvitems);
        mSelectedIndex = 0;
        for (int i=0;i<tmpList.size();i++) {
            if (i<seletIndex){
                itArrary[i+1] = tmpList.get(i);
                tmpList.get(i).isSelected = false;
            } else if (i > seletIndex) {
                itArrary[i] = tmpList.get(i);
                tmpList.get(i).isSelected = false;
            } else {
                itArrary[0] = tmpList.get(i);
                tmpList.get(i).isSelected = true;
                // Only the moved item's isTop and isBottom flags are updated; a lone item is both
                // top and bottom.
                tmpList.get(i).isTop = true;
                tmpList.get(i).isBottom = false;
            }
        }
        if (itArrary.length == 1) {
            itArrary[0].isBottom = true;
            itArrary[0].isTop = true;
        }
        mvitems.clear();
        mvitems.addAll(Arrays.asList(itArrary));
        adjustItemsOrder();
        invalidate();
    }
    /**
     * 选中子项，不改变顺序
     */
    public synchronized void bringItemToselect(BaseItem item) {
        ArrayList<BaseItem> tmpList = new ArrayList<BaseItem>();
        BaseItem[] itArrary = new BaseItem[mvitems.size()];
        int seletIndex = mvitems.indexOf(item);
        tmpList.addAll(mvitems);
        mSelectedIndex = seletIndex;
        for (int i=0;i<tmpList.size();i++) {
            if (i == seletIndex){
                if (i==0){
                    //最上
                    tmpList.get(i).isBottom = false;
                    tmpList.get(i).isTop = true;
                } else if (i==(tmpList.size()-1)){
                    //最下
                    tmpList.get(i).isBottom = true;
                    tmpList.get(i).isTop = false;
                } else {
                    tmpList.get(i).isBottom = false;
                    tmpList.get(i).isTop = false;
                }
                tmpList.get(i).isSelected = true;
            } else {
                tmpList.get(i).isSelected = false;
            }
            itArrary[i] = tmpList.get(i);
        }
        if (itArrary.length == 1) {
            itArrary[0].isBottom = true;
            itArrary[0].isTop = true;
        }
        mvitems.clear();
        mvitems.addAll(Arrays.asList(itArrary));
        adjustItemsOrder();
        invalidate();
    }

    /**
     * 把子项移到最后并选中
     */
    public synchronized void bringItemToBack(BaseItem item) {
        ArrayList<BaseItem> tmpList = new ArrayList<BaseItem>();
        BaseItem[] itArrary = new BaseItem[mvitems.size()];
        int seletIndex = mvitems.indexOf(item);
        tmpList.addAll(mvitems);
        mSelectedIndex = mvitems.size() - 1;
        for (int i=0;i<tmpList.size();i++) {
            if (i<seletIndex){
                itArrary[i] = tmpList.get(i);
                tmpList.get(i).isSelected = false;
            } else if (i > seletIndex) {
                itArrary[i - 1] = tmpList.get(i);
                tmpList.get(i).isSelected = false;
            } else {
                itArrary[tmpList.size() - 1] = tmpList.get(i);
                tmpList.get(i).isSelected = true;
                tmpList.get(i).isBottom = true;
                tmpList.get(i).isTop = false;
            }
        }
        if (itArrary.length == 1) {
            itArrary[0].isBottom = true;
            itArrary[0].isTop = true;
        }
        mvitems.clear();
        mvitems.addAll(Arrays.asList(itArrary));
        adjustItemsOrder();
        invalidate();
    }
    /**
     * 求两点间的直线距离
     */
    private float getDistanceTwoPoints(float sx, float sy,float ex,float ey) {
        float x = sx - ex;
        float y = sy - ey;
        return (float)Math.sqrt(x * x + y * y);
    }
    /**
     * 以(x, y)为中心的删除/旋转按钮的左上角坐标
     */

    private float[] generateTouchPoint2(BaseItem item,float x,float y) {
    	// Top-left corner that centres a delete-button-sized bitmap on (x, y): a 48 by 48 button
    	// at (200, 300) is drawn from (176, 276).
    	float retF[] = {x - mTextDelButton.getWidth() / 2, y - mTextDelButton.getHeight() / 2};
    	return retF;
    }


    /**
     * 以(x, y)为中心的锁定按钮的左上角坐标
     */

    private float[] generateTouchPoint3(BaseItem item,float x,float y) {
        // Same centring as generateTouchPoint2, using the lock button's size.
        float retF[] = {x - mItemLockButton.getWidth() / 2, y - mItemLockButton.getHeight() / 2};
        return retF;
    }
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Frees item and button bitmaps when the view leaves the window; the button fields are set
        // to null so onDraw decodes them again if the view is painted later.
        recycleItems();
        if (mTextDelButton!=null && !mTextDelButton.isRecycled()) {
        	mTextDelButton.recycle();
        	mTextDelButton = null;
        }
        if (mTextRotateButton!=null && !mTextRotateButton.isRecycled()) {
        	mTextRotateButton.recycle();
        	mTextRotateButton = null;
        }
        if (mItemLockButton!=null && !mItemLockButton.isRecycled()) {
        	mItemLockButton.recycle();
        	mItemLockButton = null;
        }
    }

    /**
     * 清除选中状态
     */
    public void clearSelectedStatus() {
        // Clears the flag of the item at mSelectedIndex and resets the index; this method is not
        // synchronized, unlike the methods that change the list.
        if (mvitems.size() > 0) {
            if (mSelectedIndex != -1) {
                mvitems.get(mSelectedIndex).isSelected = false;
                mSelectedIndex = -1;
                invalidate();
            }
        }
    }

    /**
     * Resets the index only; every item's isSelected flag is left as it is.
     */
    public void cleanSelectedIndex() {
        mSelectedIndex = -1;
    }

    public boolean hasTextItem() {
        return mTextItems != null && !mTextItems.isEmpty();
    }
    public boolean hasStickerItem() {
        return mDecoItems != null && !mDecoItems.isEmpty();
    }
    public List<BaseItem> getItems() {
        return mvitems;
    }
    public List<BaseItem> getPicItems() {
        return mPicItems;
    }

    /**
     * 贴纸数量
     */
    public int getDecoItemsSize() {
        return mDecoItems.size();
    }
    /**
     * 得到选择项
     */
    public BaseItem getSelectedItem() {
        // An index alone is not enough: null is returned when the item at that index no longer has
        // its isSelected flag.
        BaseItem item = null;
        if (mSelectedIndex != -1 && mvitems.size() > 0) {
            item = mvitems.get(mSelectedIndex);
            if (!item.isSelected) {
                item = null;
            }
        }
        return item;
    }

    /**
     * 释放内存
     */
    private synchronized void recycleItems() {
        // Asks every item to release its bitmaps, then recycles the touch button bitmap.
        for (BaseItem item : mvitems) {
            item.recyleBitmap();
        }
        if (mTouchButton != null && !mTouchButton.isRecycled()) {
        	mTouchButton.recycle();
        }
    }
    public synchronized void delAllItems() {
        // Bitmaps are released before the lists are cleared, while the items can still be reached.
        recycleItems();
        // No item is left to be selected.
        mSelectedIndex = -1;
        mvitems.clear();
        mPicItems.clear();
        mTextItems.clear();
        mDecoItems.clear();
    }

    public synchronized void delPicItems() {
        mSelectedIndex = -1;
        // Drops every entry of mPicItems from the master list and clears the selection, since
        // indexes shift.
        mvitems.removeAll(mPicItems);
        mPicItems.clear();
    }
    public List<BaseItem> getDeconItems() {
        return mDecoItems;
    }

    public int getDecoItemsCount() {
        return mDecoItems.size();
    }

    /**
     * 删除指定路径的贴纸
     */
    public synchronized void delStickerItem(String stickerPath) {
        if (stickerPath == null) {
            return;
        }
        List<BaseItem> stickerList = new ArrayList<BaseItem>();
        // Every entry of mDecoItems is cast to StickerItem; addItem and addDecoItemBatch only
        // place StickerItem instances there. Paths are compared ignoring case.
        for (BaseItem item : mDecoItems) {
            if (stickerPath.equalsIgnoreCase(((StickerItem) item).path)) {
                stickerList.add(item);
            }
        }
        removeDecoItems(stickerList);
    }

    /**
     * Removing items shifts indexes, so the selection is looked up again: -1 if it went too.
     */
    private void removeDecoItems(List<BaseItem> stickerList) {
        BaseItem selected = getSelectedItem();
        mvitems.removeAll(stickerList);
        mDecoItems.removeAll(stickerList);
        // For example, with [A, S, B] and B selected at index 2, removing S leaves B at index 1.
        mSelectedIndex = mvitems.indexOf(selected);
    }


    public synchronized boolean delPluginStickerItems(String packageName) {
        boolean has = false;
        List<BaseItem> stickerList = new ArrayList<BaseItem>();
        for (BaseItem item : mDecoItems) {
            // Collects every sticker from the given package; the removal and selection fix-up only
            // run when at least one matched, and the result tells the caller whether any did.
            if (packageName.equals(((StickerItem) item).packageName)) {
                has = true;
                stickerList.add(item);
            }
        }
        if (has) {
            removeDecoItems(stickerList);
        }
        return has;
    }


    public synchronized boolean delStoreStickerItems(String stickerInfoID) {
        boolean has = false;
        List<BaseItem> stickerList = new ArrayList<BaseItem>();
        for (BaseItem item : mDecoItems) {
            // Same as delPluginStickerItems, matching on the sticker info id instead of the
            // package name.
            if (stickerInfoID.equals(((StickerItem) item).stickerInfoID)) {
                has = true;
                stickerList.add(item);
            }
        }
        if (has) {
            removeDecoItems(stickerList);
        }
        return has;
    }
    /**
     * 删除文字
     */
    public synchronized void delTextItem(TextItem item) {
        // Deleting the selected text clears the selection; deleting text above it in the list
        // shifts the selected index down by one, so selected index 3 becomes 2 when index 1 is
        // removed.
        if (item.isSelected) {
            item.isSelected = false;
            mSelectedIndex = -1;
        } else if (mSelectedIndex != -1){
            int delItemIndex = mvitems.indexOf(item);
            if (delItemIndex >= 0 && delItemIndex<mSelectedIndex) {
                mSelectedIndex--;
            }
        }
        mTextItems.remove(item);
        mvitems.remove(item);
        invalidate();
    }

    /**
     * 删除选择项
     */
    public synchronized void delSelectedItem(TextItem item) {
        // Runs only while some item is selected; the given text item is removed and the selection
        // is cleared, whichever index was selected.
        if (mSelectedIndex >=0) {
            item.isSelected = false;
            mTextItems.remove(item);
            mvitems.remove(item);
            mSelectedIndex = -1;
            invalidate();
        }
    }

    public int getFreePicSelectId() {
        return freePicSelectedId;
    }

    /**
     * 获取选中子项序号
     */
    public int getSelectId() {
        return mSelectedIndex;
    }

    /**
     * 设置选中子项序号
     * @param selectId - 选中子项序号
     */
    public void setSelectId(int selectId) {
        // Sets the index without touching any item's isSelected flag, so getSelectedItem returns
        // null unless that item's flag is also set.
        mSelectedIndex = selectId;
    }


}
