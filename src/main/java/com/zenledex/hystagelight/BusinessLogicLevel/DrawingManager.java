/*
 * Turns touch gestures on a square drawing view into shapes and edits on a shared list of
 * Graphical objects, and keeps file-based revoke and redo snapshots of that list. One instance is
 * reached through getInstance. The constructor binds the activity's draw view and its touch
 * listener, and init sizes the canvas and builds the helper objects, so init must run before any
 * gesture or command arrives. Each touch is routed to a down, move or up handler that branches on
 * the current shape type and operation type. Move draws a preview; up commits the change to the
 * list, stores a snapshot beforehand and redraws. One-shot commands (lock, delete, revoke, redo,
 * mirror), value changes from pickers, file open and save, and the on-canvas text field for typed
 * text all work on the same list, selection rectangle and snapshot counters.
 */
package com.zenledex.hystagelight.BusinessLogicLevel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.zenledex.hystagelight.BusinessLogicLevel.FilesManager.FontFilesManager;
import com.zenledex.hystagelight.BusinessLogicLevel.FilesManager.PatternFilesManager;
import com.zenledex.hystagelight.GlobalConfig;
import com.zenledex.hystagelight.ModelLevel.CanvasScreen;
import com.zenledex.hystagelight.ModelLevel.Graphical;
import com.zenledex.hystagelight.ModelLevel.GraphicalType;
import com.zenledex.hystagelight.ModelLevel.MyDrawView;
import com.zenledex.hystagelight.ModelLevel.MyPoint;
import com.zenledex.hystagelight.ModelLevel.OperationHelper;
import com.zenledex.hystagelight.ModelLevel.OperationType;
import com.zenledex.hystagelight.R;
import com.zenledex.hystagelight.SystemDefinedLevel.DeciveManager.ScreenInfo;
import com.zenledex.hystagelight.SystemDefinedLevel.FilesManager.FileHelper;
import com.zenledex.hystagelight.SystemDefinedLevel.GenericControls.Spiner.CustemSpiner;
import com.zenledex.hystagelight.SystemDefinedLevel.SystemControls.SetValuePopupWindow.SetValuePopupWindow;
import com.zenledex.hystagelight.SystemDefinedLevel.Utils.System_Dimen_Util;
import com.zenledex.hystagelight.SystemDefinedLevel.Utils.System_Math_Util;
import com.zenledex.hystagelight.UILevel.LaserLight.LaserLight_Drawing_Activity;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class DrawingManager {
    /**
     * The shared instance. getInstance creates it lazily, and denstroyDrawingManager or destroy
     * clear it, after which the next getInstance builds a new manager bound to whatever view the
     * activity then returns.
     */
    private static DrawingManager mDrawingManager;
    private String TAG ="draw";
    private Context curContext;
    //元素列表
    private List<Graphical> graphicalList = new LinkedList<>();
    //图形操作工具
    private OperationHelper operationHelper;
    //列表优化
    private OptimizedPoints optimizedPoints;
    /**
     * These helpers are all created in init, so init must run before any touch event or command
     * reaches code that uses them.
     */
    private DrawGraphicals drawGraphics;
    private SelectGraphicals selectGriphics;
    private MoveGraphicals moveGraphical;
    private RotatGraphicals rotatGraphics;
    private FlexibleGraphicals flexibleGraphics;
    private CopyGraphicals copyGraphicals;
    private SymCopyGraphicals symCopyGraphicals;
    private RoundCopyGraphicals roundCopyGraphicals;
    private ZoomGraphics zoomGraphics;
    /**
     * Side length of the square canvas and its left and top offsets inside the available area, all
     * computed once in init.
     */
    private CanvasScreen mCanvasScreen;

    /**
     * Set after any change to the list. newFile and openFile reset it, and delete resets it when
     * the canvas becomes empty and no file is open.
     */
    private boolean isNeedSave = false;
    /**
     * Makes one zoom gesture store only a single revoke snapshot: it is set on the first zoom move
     * and cleared on release.
     */
    private boolean saveOnceFlag =false;
    //文件命名
    private int revokeFileName =0;
    private int redoFileName  = 0;

    //UI控件
    private SetValuePopupWindow setValuePopupWindow;

    private MyDrawView myDrawView;
    private FrameLayout drawViewFLayout;

    private FontFilesManager fontFilesManager;
    private PatternFilesManager patternFilesManager;
    private CustemSpiner fontSpiner;

    /**
     * True while the text field and finish button are attached to drawViewFLayout. It decides
     * whether addEditText re-adds them or only moves them.
     */
    private boolean isHaveEditTxt =false;
    private EditText writeInTxt;
    private Button finishBtn;
    /**
     * Where typed text is drawn. fontLeft includes the canvas left offset, while fontTop is the
     * raw y passed to addEditText.
     */
    private int fontLeft ;
    private int fontTop ;

    //操作类型
    private GraphicalType graphicalType;
    /**
     * The operation currently in force. Touch handling temporarily switches it to MOVE or ZOOM,
     * and the selection modes are kept in selOpertionType so they can be restored.
     */
    private OperationType operationType;
    /**
     * The selection mode that was active before a press switched operationType to MOVE or ZOOM. A
     * later single-finger press outside the selection in MOVE or ZOOM mode restores it. setTypeNum
     * does not write this field, because its parameter of the same name shadows it.
     */
    private OperationType selOpertionType;
    // 顶点列表
    private int selNumber=-1;//多边形边数,角的个数，圆间的的个数
    /**
     * Freehand points gathered between press and release. It is cleared at every press in ARBSHAPE
     * mode.
     */
    private List<MyPoint> arbShapePointList = new ArrayList<>();

    //变幻工具
    private MyPoint lockPoint;
    /**
     * Last finger position of a move drag. It is updated after each move step and passed together
     * with startX and startY to moveGraphical.
     */
    private float moveStartX;
    private float moveStartY;
    /**
     * True only when the press landed inside flexGrapMoveRect. Move events in lock mode are
     * ignored unless it is set, and release clears it.
     */
    private boolean isCanFlex =false;
    /**
     * Handle area returned by flexibleGraphics.showSelectedGrapsRect. A flex drag has to start
     * inside it.
     */
    private Rect flexGrapMoveRect;


    //选中图形
    private Rect curSelRect;
    private Graphical arbShape;
    private LinearLayout ll_paint;
    /**
     * Number of fingers down. It is reset to 1 on the first press, and the two-finger paths run
     * only when it is exactly 2.
     */
    private int touchPointCount =0;
    /**
     * Press position. Shape previews and commits use it as the fixed corner. Rotation, freehand
     * drawing and flex advance it to the latest finger position after each step.
     */
    private float startX;
    private float startY;

    //复制
    private boolean isCanCopy =false;
    private boolean isCanRoundCopy =false;
    //缩放
    private double twTocuhPointDis = 0;

    /**
     * Slider callbacks for thinning the points of a freehand shape. Each change hides points
     * according to the new progress, then recomputes the selection box over the visible points
     * only. Finishing drops the hidden points from the shape.
     */
    private SetValuePopupWindow.IValueChanged iValueChanged =  new SetValuePopupWindow.IValueChanged() {
        @Override
        public void valueChanged(int progress) {
            optimizedPoints.removePoints(progress);
            // The box is rebuilt so the dashed rectangle follows the points that are still
            // visible.
            curSelRect = getCurArbGraphicalSelRect();
            refreshDarwView();
        }
        @Override
        public void setFinish() {
            optimizedPoints.removeHidePoints();
        }
    };

    /**
     * Acts only when exactly one selected shape is freehand. The slider range runs from 2 to that
     * shape's point count, with progress set to the count minus 2.
     */
    private View.OnLongClickListener paintLongChick =new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            arbShape =getArbShap();
            if (arbShape != null)
            {
                optimizedPoints =new OptimizedPoints(arbShape.getDrawGrapPointList());
                setValuePopupWindow.setRange(2 ,arbShape.getDrawGrapPointList().size());
                setValuePopupWindow.setProgress(arbShape.getDrawGrapPointList().size()-2);
                int offsetY =setValuePopupWindow.getHeight();
                // The negative y offset by the popup's own height lifts it from below ll_paint, so
                // its bottom edge lines up with the bottom of the anchor.
                setValuePopupWindow.showAsDropDown(ll_paint, 0, -offsetY);
            }
            // Returning false leaves the long press unconsumed, so a click listener on ll_paint
            // can still run.
            return false;
        }
    };

    private View.OnTouchListener onTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Masking with ACTION_MASK lets the pointer-down and pointer-up events of a second
            // finger reach their own cases.
            MyDrawView drawView =(MyDrawView)v;
            Canvas mCanvasBase = drawView.getmBitmapCanvas();
            Paint dashedPaint =drawView.getDashedPaint();
            Paint mPaint =drawView.getmPaint();
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    // A first press always resets the finger count to 1. Zeros for the second
                    // point tell the down handler that the gesture has a single finger.
                    touchPointCount = 1;
                    onTouchEventActionDown(event.getX(),event.getY(),0,0);
                    break;
                case MotionEvent.ACTION_UP:
                    touchPointCount--;
                    onTouchEventActionUp(event.getX(),event.getY(),mCanvasBase,dashedPaint,mPaint);
                    break;
                case MotionEvent.ACTION_POINTER_DOWN:
                    touchPointCount++;
                    // Only the move to exactly two fingers calls the down handler, with both
                    // pointers. A third finger just raises the count.
                    if (touchPointCount ==2)
                    {
                        onTouchEventActionDown(event.getX(0),event.getY(0),event.getX(1),event.getY(1));
                    }
                    break;
                case MotionEvent.ACTION_POINTER_UP:
                    touchPointCount--;
                    break;
                case MotionEvent.ACTION_MOVE:
                    // With exactly two fingers both pointers are passed. Otherwise only the
                    // primary pointer is passed, with zeros for the second point.
                    if (touchPointCount ==2)
                    {
                        onTouchEventActionMove(event.getX(0),event.getY(0),event.getX(1),event.getY(1),mCanvasBase,dashedPaint,mPaint);
                    }
                    else
                    {
                        onTouchEventActionMove(event.getX(),event.getY(),0,0,mCanvasBase,dashedPaint,mPaint);
                    }
                    break;
            }
            // Returning true keeps the view receiving the rest of the gesture after the press.
            return true;
        }
    };

    /**
     * The context matters only on first creation. Later calls return the existing manager and
     * ignore the argument.
     */
    public static DrawingManager getInstance(Context context)
    {
        if (mDrawingManager == null)
            synchronized (DrawingManager.class)
            {
                if (mDrawingManager == null)
                {
                    mDrawingManager =new DrawingManager(context);
                }
            }
        return mDrawingManager;
    }

    /**
     * Returns the current instance, or null, without creating one.
     */
    public static DrawingManager getmDrawingManager() {
        return mDrawingManager;
    }

    /**
     * Only the static reference is cleared. The touch and click listeners this instance set on its
     * views are not removed.
     */
    public void denstroyDrawingManager()
    {
        mDrawingManager =null;
    }

    public CanvasScreen getmCanvasScreen() {
        return mCanvasScreen;
    }

    /**
     * Returns the live list itself, so callers that modify it change the canvas contents directly.
     */
    public List<Graphical> graphicalList()
    {
        return graphicalList;
    }

    /**
     * Fetches the draw view from the activity through a static getter, so that view must already
     * exist. The touch listener is attached here, but the helpers it relies on come from init.
     */
    public DrawingManager(Context context)
    {
        curContext =context;
        ViewGroup drawView =LaserLight_Drawing_Activity.getDarwView();
        myDrawView =drawView.findViewById(R.id.myDrawView);
        drawViewFLayout =drawView.findViewById(R.id.drawViewFLayout);
        graphicalList.clear();
        myDrawView.setOnTouchListener(onTouchListener);
    }

    public void init( CustemSpiner fontSpiner ,LinearLayout ll_paint)
    {
        ScreenInfo  screenInfo =GlobalConfig.screenInfo;
        float tabHeight  =curContext.getResources().getDimension(R.dimen.laserLight_TabHeight);
        float topToolBarHeight =curContext.getResources().getDimension(R.dimen.laserLight_TopToolBarHeight);
        float bottomToolBarHeight =curContext.getResources().getDimension(R.dimen.laserLight_BottomToolBarHeight);
        // Available height for the canvas is screen height minus status bar, tab, top and bottom
        // toolbar heights, minus 2 px. Example: 1920 - 72 - 120 - 150 - 180 - 2 = 1396.
        int canvasHeightTotal =(int)(screenInfo.getScreenHeight() - screenInfo.getStatusBarHeight() -tabHeight-topToolBarHeight-bottomToolBarHeight-2.0f);

        mCanvasScreen =new CanvasScreen();
        // The canvas is a square whose side is the smaller of the available height and the screen
        // width. For 1396 high and 1080 wide the side is 1080, the left edge is (1080 - 1080)/2 =
        // 0, and the top edge is (1396 - 1080)/2 = 158.
        if (canvasHeightTotal>screenInfo.getScreenWidth())
        {
            mCanvasScreen.width =screenInfo.getScreenWidth();
            mCanvasScreen.height =screenInfo.getScreenWidth();
        }
        else
        {
            mCanvasScreen.width =canvasHeightTotal;
            mCanvasScreen.height =canvasHeightTotal;
        }
        mCanvasScreen.canvasLeftEdgeWidth =(screenInfo.getScreenWidth()-mCanvasScreen.width)/2;
        mCanvasScreen.canvasTopEdgeHeight =(canvasHeightTotal-mCanvasScreen.height)/2;

        // The cast requires myDrawView's parent to be a FrameLayout. The view is resized to the
        // square canvas.
        FrameLayout.LayoutParams layoutParams =(FrameLayout.LayoutParams) myDrawView.getLayoutParams();
        layoutParams.width =mCanvasScreen.width;
        layoutParams.height=mCanvasScreen.height;
        myDrawView.setLayoutParams(layoutParams);

        this.fontSpiner =fontSpiner;
        int smallDotsRadius =System_Dimen_Util.dip2px(curContext,2);
        myDrawView.setCanvas(mCanvasScreen.width,mCanvasScreen.height,smallDotsRadius);
        fontFilesManager =FontFilesManager.getInstance(curContext);
        patternFilesManager =PatternFilesManager.getInstance(curContext);
        patternFilesManager.setCanvasScreen(mCanvasScreen);

        operationHelper =new OperationHelper(curContext);
        // drawGraphics is built before the helpers that receive it in their constructors.
        drawGraphics =new DrawGraphicals(curContext,myDrawView);
        selectGriphics =new SelectGraphicals(curContext);
        moveGraphical =new MoveGraphicals(curContext,drawGraphics);
        rotatGraphics =new RotatGraphicals(myDrawView,operationHelper,drawGraphics,this);
        flexibleGraphics =new FlexibleGraphicals(curContext,myDrawView,mCanvasScreen,this,drawGraphics);
        copyGraphicals =new CopyGraphicals();
        roundCopyGraphicals =new RoundCopyGraphicals(mCanvasScreen,drawGraphics);
        symCopyGraphicals =new SymCopyGraphicals(this);
        zoomGraphics =new ZoomGraphics(curContext,drawGraphics);

        this.ll_paint = ll_paint;
        this.ll_paint.setOnLongClickListener(paintLongChick);
        setValuePopupWindow = new SetValuePopupWindow(curContext, iValueChanged);
    }

    //未隐藏顶点的外接矩形
    private Rect getCurArbGraphicalSelRect() {
        List<MyPoint> drawGrapPointList =arbShape.getDrawGrapPointList();
        int leftX =drawGrapPointList.get(0).x;
        int rightX =drawGrapPointList.get(0).x;
        int topY =drawGrapPointList.get(0).y;
        int bottomY =drawGrapPointList.get(0).y;

        for (int i = 1; i <drawGrapPointList.size() ; i++) {
            MyPoint myPoint =drawGrapPointList.get(i);
            if (!myPoint.isHided)
            {
                if (myPoint.x <leftX)
                {
                    leftX =myPoint.x;
                }
                if (myPoint.x>rightX)
                {
                    rightX =myPoint.x;
                }
                if (myPoint.y<topY)
                {
                    topY =myPoint.y;
                }
                if (myPoint.y>bottomY)
                {
                    bottomY =myPoint.y;
                }
            }
        }
        return new Rect(leftX,topY,rightX,bottomY);
    }

    /**
     * Returns the selected freehand shape only when exactly one is selected. Other selected shape
     * types do not count, so one freehand shape plus two selected rectangles still returns that
     * freehand shape. Two or more selected freehand shapes return null.
     */
    private Graphical getArbShap() {
        int arbCount =0;
        int arbPosition =0;
        for (int i = 0; i <graphicalList.size(); i++) {
            if (graphicalList.get(i).getIsSelected())
            {
                if (graphicalList.get(i).getCurGrapType() ==GraphicalType.ARBSHAPE)
                {
                    arbCount++;
                    arbPosition =i;
                }
            }
        }
        if (arbCount ==1)
        {
            return graphicalList.get(arbPosition);
        }
        else
        {
            return null;
        }
    }

    /**
     * 在画布上写文字
     */
    private void drawChars(String TextContent, String fontPath,String fontName ,MyPoint point)
    {
        if (graphicalList.size()>0)
        {
            saveRevokeFile(true);
        }
        isNeedSave =true;
        myDrawView.backUpAllGrapBmp();
        myDrawView.showBackUpAllGrapBmp();
        // Text is laid out against the canvas width starting at the given point.
        Graphical textGraphical =drawGraphics.drawFont(TextContent,fontPath,fontName,point,mCanvasScreen.width,curContext);
        int maxIndex =getMaxIndex();
        textGraphical.setIndex(maxIndex+1);
        graphicalList.add(textGraphical);
        myDrawView.clearBackUpBmp();
        if (curSelRect != null)
        {
            myDrawView.showDashedRect(curSelRect);
        }
    }

    /**
     * 改变文字图形的字库文件
     */
    private void changeCharsFont(String fontName,Graphical graphical)
    {
        Rect rect =graphical.getCurGrapRect();
        MyPoint point =new MyPoint(rect.left,rect.top);
        // The font file is looked up as "<font dir><name>.ttf".
        String fontPath=fontFilesManager.getFontFilesDirPath()+fontName+".ttf";
        Graphical textGraphical =drawGraphics.drawFont(graphical.getTextContent(),fontPath,fontName,point,mCanvasScreen.width,curContext);
        textGraphical.setIndex(graphical.getIndex());
        textGraphical.setTextContent(graphical.getTextContent());
        textGraphical.setSelected(graphical.getIsSelected());
        for (int i = 0 ; i<graphicalList.size() ;i++)
        {
            if (graphical.equals(graphicalList.get(i)))
            {
                graphicalList.set(i,textGraphical);
                break;
            }
        }
    }

    /**
     * Switches the active shape type and operation. Switching to ROTAT first clears the rotation
     * centre point. Choosing FONT shows the text field at the canvas's vertical middle if it is
     * not already shown, and any other type detaches the field and its button.
     */
    public void setTypeNum(GraphicalType graphicalType,OperationType selOpertionType,int selNumber)
    {
        denstroyRotatCenterPoint(selOpertionType);
        this.graphicalType =graphicalType;
        this.operationType =selOpertionType;
        this.selNumber=selNumber;
        if (graphicalType==GraphicalType.FONT && !isHaveEditTxt)
        {
            addEditText(0, mCanvasScreen.height/2);
        }
        else if (graphicalType!=GraphicalType.FONT) {
            drawViewFLayout.removeView(writeInTxt);
            drawViewFLayout.removeView(finishBtn);
            isHaveEditTxt =false;
        }
    }

    /**
     * Starts a gesture, but only when a shape type or an operation is set. Shape-type branches are
     * tested before operation branches, so FONT and ARBSHAPE win over any operation. Hit tests on
     * curSelRect are strict, so a press exactly on an edge counts as outside.
     */
    public void onTouchEventActionDown(float x, float y,float x1, float y1) {
        if (graphicalType == null && operationType ==null) return;
        startX =x;
        startY =y;

        if (graphicalType==GraphicalType.FONT )
        {
            // Every press in FONT mode moves the text field to x 0 at the canvas's vertical
            // middle, whatever the touch position.
            addEditText(0,mCanvasScreen.height/2);
        }

        else if (graphicalType==GraphicalType.ARBSHAPE )
        {
            arbShapePointList.clear();
            arbShapePointList.add(new MyPoint((int)x,(int)y));
        }
        else if (curSelRect !=null && operationType==OperationType.COPY)
        {
            if (x > curSelRect.left && x <curSelRect.right && y > curSelRect.top &&y < curSelRect.bottom) {
                isCanCopy =true;
            }
        }
        else if (curSelRect !=null && operationType==OperationType.COPYROUND)
        {
            if (x > curSelRect.left && x <curSelRect.right && y > curSelRect.top &&y < curSelRect.bottom) {
                isCanRoundCopy =true;
            }
        }
        else if (operationType==OperationType.ROTAT)
        {
            if (curSelRect !=null)
            {
                // Snapshot first, then the unselected shapes are drawn alone and backed up, so
                // rotation moves can repaint just the selection over that backup.
                saveRevokeFile(true);
                myDrawView.redraw();
                myDrawView.clearAllUnSelGrapBmp();
                drawGraphics(graphicalList,false);
                myDrawView.backUpAllUnSelGrapBmp();
            }
        }
        else if (operationType==OperationType.LOCKTOP
                || operationType==OperationType.LOCKBOTTOM)
        {
            if (flexGrapMoveRect!=null && curSelRect !=null)
            {
                // A flex drag begins only from inside the handle rectangle. The snapshot and the
                // backup of unselected shapes are taken once, here.
                if (startX>flexGrapMoveRect.left && startX<flexGrapMoveRect.right && startY>flexGrapMoveRect.top && startY <flexGrapMoveRect.bottom)
                {
                    isCanFlex =true;
                    saveRevokeFile(true);
                    myDrawView.redraw();
                    myDrawView.clearAllUnSelGrapBmp();
                    flexibleGraphics.backUnSelGraps(graphicalList);
                }
            }
        }
        else if (operationType==OperationType.ZOOM)
        {
            if (curSelRect != null)
            {
                // With one finger, a press inside the selection turns into a move drag, and a
                // press outside goes back to the stored selection mode. With two fingers, the
                // finger distance becomes the zoom baseline around the selection centre.
                if (x1 == 0 && y1 == 0)
                {
                    if (x > curSelRect.left && x <curSelRect.right && y > curSelRect.top &&y < curSelRect.bottom) {
                        moveStartX =x;
                        moveStartY =y;
                        operationType =OperationType.MOVE;
                    }
                    else
                    {
                        operationType =selOpertionType;
                    }
                }
                else
                {
                    twTocuhPointDis =System_Math_Util.getDistance(x,y,x1,y1);
                    // A zero distance, with both fingers on the same spot, leaves the mode
                    // unchanged, so later moves do not scale from a zero baseline.
                    if (twTocuhPointDis >0)
                    {
                        zoomGraphics.setPreTwTouchPointDis(twTocuhPointDis);
                        Log.i("myzoom","twTocuhPointDis_zoom="+twTocuhPointDis);
                        lockPoint =new MyPoint(curSelRect.centerX(),curSelRect.centerY());
                        operationType =OperationType.ZOOM;
                    }
                }
            }
        }
        else if (operationType==OperationType.MOVE)
        {
            // Same handling as the ZOOM branch, so a move or zoom gesture can hand over to the
            // other on the next press.
            if (curSelRect != null)
            {
                if (x1 == 0 && y1 == 0)
                {
                    if (x > curSelRect.left && x <curSelRect.right && y > curSelRect.top &&y < curSelRect.bottom) {
                        moveStartX =x;
                        moveStartY =y;
                        operationType =OperationType.MOVE;
                    }
                    else
                    {
                        operationType =selOpertionType;
                    }
                }
                else
                {
                    twTocuhPointDis =System_Math_Util.getDistance(x,y,x1,y1);
                    if (twTocuhPointDis >0)
                    {
                        zoomGraphics.setPreTwTouchPointDis(twTocuhPointDis);
                        Log.i("myzoom","twTocuhPointDis_move="+twTocuhPointDis);
                        lockPoint =new MyPoint(curSelRect.centerX(),curSelRect.centerY());
                        operationType =OperationType.ZOOM;
                    }
                }
            }
        }
        else if(operationType==OperationType.SINGLESElECT)
        {
            if (curSelRect != null)
            {
                if (x1 == 0 && y1 == 0)
                {
                    if (x > curSelRect.left && x <curSelRect.right && y > curSelRect.top &&y < curSelRect.bottom) {
                        moveStartX =x;
                        moveStartY =y;
                        // The selection mode is remembered before switching, so a later press
                        // outside the selection can return to it.
                        selOpertionType =operationType;
                        operationType =OperationType.MOVE;
                    }
                }
                else
                {
                    twTocuhPointDis =System_Math_Util.getDistance(x,y,x1,y1);
                    if (twTocuhPointDis >0)
                    {
                        zoomGraphics.setPreTwTouchPointDis(twTocuhPointDis);
                        Log.i("myzoom","twTocuhPointDis_SINGLESElECT="+twTocuhPointDis);
                        lockPoint =new MyPoint(curSelRect.centerX(),curSelRect.centerY());
                        selOpertionType =operationType;
                        operationType =OperationType.ZOOM;
                    }
                }
            }
        }
        else if(operationType==OperationType.MULTISELECT)
        {
            if (curSelRect != null)
            {
                if (x1 == 0 && y1 == 0)
                {
                    if (x > curSelRect.left && x <curSelRect.right && y > curSelRect.top &&y < curSelRect.bottom) {
                        moveStartX =x;
                        moveStartY =y;
                        selOpertionType =operationType;
                        operationType =OperationType.MOVE;
                    }
                }
                else
                {
                    twTocuhPointDis =System_Math_Util.getDistance(x,y,x1,y1);
                    if (twTocuhPointDis >0)
                    {
                        zoomGraphics.setPreTwTouchPointDis(twTocuhPointDis);
                        lockPoint =new MyPoint(curSelRect.centerX(),curSelRect.centerY());
                        selOpertionType =operationType;
                        operationType =OperationType.ZOOM;
                    }
                }
            }
        }
        else if(operationType==OperationType.FRAMESELECT)
        {
            if (curSelRect != null)
            {
                if (x1 == 0 && y1 == 0)
                {
                    if (x > curSelRect.left && x <curSelRect.right && y > curSelRect.top &&y < curSelRect.bottom) {
                        moveStartX =x;
                        moveStartY =y;
                        selOpertionType =operationType;
                        operationType =OperationType.MOVE;
                    }
                }
                else
                {
                    twTocuhPointDis =System_Math_Util.getDistance(x,y,x1,y1);
                    if (twTocuhPointDis >0)
                    {
                        zoomGraphics.setPreTwTouchPointDis(twTocuhPointDis);
                        lockPoint =new MyPoint(curSelRect.centerX(),curSelRect.centerY());
                        selOpertionType =operationType;
                        operationType =OperationType.ZOOM;
                    }
                }
            }
        }
    }

    /**
     * Draws live feedback while a finger moves. Operation branches (MOVE, ZOOM, ROTAT, lock) are
     * tested before shape types, and shape types before FRAMESELECT. Previews are drawn on the
     * view but nothing is added to the list until release.
     */
    public void onTouchEventActionMove(float x, float y, float x1, float y1,Canvas mCanvasBase, Paint dashedPaint,Paint mPaint) {

        if (operationType==OperationType.MOVE)
        {
            myDrawView.backUpAllGrapBmp();
            myDrawView.showBackUpAllGrapBmp();
            moveGraphical.moveGraphical(graphicalList,curSelRect,moveStartX,moveStartY,startX,startY,x,y,false);
            moveStartX=x;
            moveStartY=y;
            showSelectedRect();
            myDrawView.invalidate();
        }
        else if (operationType==OperationType.ZOOM )
        {
            // Only the first move of a zoom gesture stores a snapshot. Release clears the flag for
            // the next gesture.
            if (!saveOnceFlag)
            {
                saveRevokeFile(true);
                saveOnceFlag =true;
            }
            myDrawView.redraw();
            // The unselected shapes are backed up only when no such backup exists yet, then shown
            // under the rescaled selection.
            if (myDrawView.getBackUpAllUnSelGrapBmp() ==null)
            {
                rotatGraphics.backUnSelGraps(graphicalList);
            }
            myDrawView.showBackUpAllUnSelGrapBmp();
            curSelRect =zoomGraphics.zoomGraphicals(lockPoint,graphicalList,x,y,x1,y1);
            showSelectedRect();
            myDrawView.invalidate();
        }
        else if (operationType==OperationType.ROTAT)
        {
            if (curSelRect !=null)
            {
                myDrawView.redraw();
                myDrawView.showBackUpAllUnSelGrapBmp();
                double rotatAngle = rotatGraphics.getRotatAngle(curSelRect, startX, startY, x, y);
                // Rotation advances only for a positive angle. The start point then moves to the
                // finger, so each step rotates by the change since the last accepted step.
                if (rotatAngle >0)
                {
                    rotatGraphics.rotatGraphicalsRect(graphicalList,rotatAngle,false,true);
                    startX =x;
                    startY =y;
                    showSelectedRect();
                    myDrawView.invalidate();
                }
            }

        }
        else if (operationType==OperationType.LOCKTOP
                || operationType==OperationType.LOCKBOTTOM)
        {
            if (isCanFlex)
            {
                // Flex applies only while the finger stays in the allowed area and the handle move
                // is accepted. startX and startY advance only after an accepted step.
                if (flexibleGraphics.isFingerInRect(x,y,lockPoint,operationType))
                {
                    if (flexibleGraphics.moveFlexRectLock(flexGrapMoveRect, startX, startY, x, y,lockPoint,operationType))
                    {
                        isNeedSave =true;
                        myDrawView.redraw();
                        myDrawView.showBackUpAllUnSelGrapBmp();
                        curSelRect =flexibleGraphics.flexibleGraphics(graphicalList,startX,startY,x,y,operationType,lockPoint);
                        flexGrapMoveRect =flexibleGraphics.showSelectedGrapsRect(curSelRect,operationType,lockPoint);
                        myDrawView.showDashedRect(curSelRect);
                        myDrawView.invalidate();
                        startX =x;
                        startY =y;
                    }
                }
            }
        }
        else if (graphicalType == GraphicalType.POLYGON)
        {
            // Polygons and angles need more than 2 for a preview, while circles need more than 0.
            if (selNumber>2)
            {
                myDrawView.backUpAllGrapBmp();
                myDrawView.showBackUpAllGrapBmp();
                myDrawView.showDashedRect(startX,startY,x,y);
                drawGraphics.drawPolygon(startX,startY,x,y,selNumber);
                showSelectedRect();
                myDrawView.invalidate();
            }
        }
        else if (graphicalType == GraphicalType.ANGLES)
        {
            if (selNumber>2)
            {
                myDrawView.backUpAllGrapBmp();
                myDrawView.showBackUpAllGrapBmp();
                myDrawView.showDashedRect(startX,startY,x,y);
                drawGraphics.drawAngles(startX,startY,x,y,selNumber);
                showSelectedRect();
                myDrawView.invalidate();
            }
        }
        else if (graphicalType == GraphicalType.CIRCLES)
        {
            if (selNumber>0)
            {
                myDrawView.backUpAllGrapBmp();
                myDrawView.showBackUpAllGrapBmp();
                myDrawView.showDashedRect(startX,startY,x,y);
                drawGraphics.drawCircles(startX,startY,x,y,selNumber);
                showSelectedRect();
                myDrawView.invalidate();
            }
        }
        else  if (graphicalType == GraphicalType.RECT)
        {
            myDrawView.backUpAllGrapBmp();
            myDrawView.showBackUpAllGrapBmp();

            drawGraphics.drawRect(startX,startY,x,y);
            myDrawView.showDashedRect(startX,startY,x,y);
            showSelectedRect();
            myDrawView.invalidate();
        }
        else  if (graphicalType == GraphicalType.ROUND)
        {
            myDrawView.backUpAllGrapBmp();
            myDrawView.showBackUpAllGrapBmp();
            myDrawView.showDashedRect(startX,startY,x,y);
            drawGraphics.drawRound(startX,startY,x,y);
            showSelectedRect();
            myDrawView.invalidate();
        }
        else if (graphicalType==GraphicalType.ARBSHAPE )
        {
            // Freehand strokes are drawn straight onto the base canvas segment by segment. The
            // list receives each integer point once, since contains skips a point already in it.
            mCanvasBase.drawLine(startX,startY,x,y,mPaint);
            startX =x;
            startY =y;
            MyPoint myPoint =new MyPoint((int)x,(int)y);
            if (!arbShapePointList.contains(myPoint))
            {
                arbShapePointList.add(myPoint);
            }
            showSelectedRect();
            myDrawView.invalidate();
        }

        else if (graphicalType == GraphicalType.VLINE)
        {
            // A vertical line keeps the press x, and a horizontal line keeps the press y, whatever
            // the finger does on the other axis.
            float VX =startX;
            myDrawView.backUpAllGrapBmp();
            myDrawView.showBackUpAllGrapBmp();
            mCanvasBase.drawLine(startX,startY,VX,y,dashedPaint);

            showSelectedRect();
            myDrawView.invalidate();
        }
        else if (graphicalType == GraphicalType.HLINE)
        {
            float HY= startY;
            myDrawView.backUpAllGrapBmp();
            myDrawView.showBackUpAllGrapBmp();
            mCanvasBase.drawLine(startX,startY,x,HY,dashedPaint);

            showSelectedRect();
            myDrawView.invalidate();
        }
        else if (operationType == OperationType.FRAMESELECT)
        {
            myDrawView.backUpAllGrapBmp();
            myDrawView.showBackUpAllGrapBmp();

            float frameStartX;
            float frameStartY;
            float frameEndX;
            float frameEndY;
            // Orders the corners so the dashed box is valid whichever way the finger drags. Press
            // (200,50) with finger at (80,120) gives (80,50)-(200,120).
            if (startX<x)
            {
                frameStartX =startX;
            }
            else
            {
                frameStartX=x;
            }

            if (x>startX)
            {
                frameEndX=x;
            }
            else
            {
                frameEndX =startX;
            }

            if (startY<y)
            {
                frameStartY=startY;
            }
            else
            {
                frameStartY= y;
            }

            if(y >startY)
            {
                frameEndY = y;
            }
            else
            {
                frameEndY = startY;
            }
            myDrawView.showDashedRect(frameStartX,frameStartY,frameEndX,frameEndY);
            myDrawView.invalidate();
        }
        else if (graphicalType == GraphicalType.LINE)
        {
            myDrawView.backUpAllGrapBmp();
            myDrawView.showBackUpAllGrapBmp();
            mCanvasBase.drawLine(startX,startY,x,y,dashedPaint);
            showSelectedRect();
            myDrawView.invalidate();
        }
        else if (graphicalType == GraphicalType.SERIALLINE)
        {
            myDrawView.backUpAllGrapBmp();
            myDrawView.showBackUpAllGrapBmp();
            float startDisX ;
            float startDisY ;
            // When the newest shape is a serial line, the preview continues from its last point.
            // Otherwise it starts at the press position.
            if (graphicalList.size() !=0 && graphicalList.get(graphicalList.size()-1).getCurGrapType()==GraphicalType.SERIALLINE)
            {
                List<MyPoint> lastList=graphicalList.get(graphicalList.size()-1).getDrawGrapPointList();
                MyPoint myPoint =lastList.get(lastList.size()-1);
                startDisX =(float) myPoint.dx;
                startDisY =(float) myPoint.dy;
            }
            else
            {
                startDisX =startX;
                startDisY =startY;
            }
            mCanvasBase.drawLine(startDisX,startDisY,x,y,dashedPaint);
            showSelectedRect();
            myDrawView.invalidate();
        }
    }

    /**
     * Commits the gesture on release. Most shape commits store a revoke snapshot only when the
     * list is not empty, so the first shape on an empty canvas has none.
     */
    public void onTouchEventActionUp(float x, float y,Canvas mCanvasBase, Paint dashedPaint,Paint mPaint) {
            if (operationType == OperationType.MOVE)
            {
                // The snapshot is stored before the final move call, the one that passes true, and
                // that call returns the new selection box.
                saveRevokeFile(true);
                curSelRect = moveGraphical.moveGraphical(graphicalList, curSelRect, moveStartX, moveStartY, startX, startY, x, y, true);
                refreshDarwView();
                isNeedSave = true;
            }
            else if (operationType == OperationType.ZOOM)
            {
                // operationType stays ZOOM after release. The next press decides whether it
                // becomes a move, a zoom, or a return to the selection mode.
                saveOnceFlag = false;
                refreshDarwView();
            }
            else if (operationType==OperationType.COPY)
            {
                if (isCanCopy)
                {
                    saveRevokeFile(true);
                    isCanCopy =false;
                    myDrawView.backUpAllGrapBmp();
                    myDrawView.showBackUpAllGrapBmp();
                    int maxIndex =getMaxIndex();
                    // The drop point, the copy count and the current highest index are passed in.
                    // A null result adds nothing, and the dashed box still redraws.
                    List<Graphical> copyGraphicalList = copyGraphicals.copyGraphicals(curSelRect, x, y, graphicalList,selNumber,maxIndex);
                    if (copyGraphicalList != null) {
                        graphicalList.addAll(copyGraphicalList);
                        drawGraphics(copyGraphicalList) ;
                    }
                    myDrawView.clearBackUpBmp();
                    myDrawView.backUpAllGrapBmp();
                    showSelectedRect();
                    myDrawView.invalidate();
                    isNeedSave =true;
                }
            }
            else if (operationType==OperationType.COPYROUND)
            {
                if (isCanRoundCopy)
                {
                    saveRevokeFile(true);
                    isCanRoundCopy =false;
                    myDrawView.backUpAllGrapBmp();
                    myDrawView.showBackUpAllGrapBmp();
                    int maxIndex =getMaxIndex();
                    // Round copy uses neither the release position nor curSelRect. Only the press
                    // inside the selection gates it.
                    List<Graphical> copyGraphicalList = roundCopyGraphicals.roundCopyGraphicals(graphicalList,selNumber,maxIndex);
                    if (copyGraphicalList != null) {
                        graphicalList.addAll(copyGraphicalList);
                        drawGraphics(copyGraphicalList) ;
                    }
                    myDrawView.clearBackUpBmp();
                    myDrawView.backUpAllGrapBmp();
                    showSelectedRect();
                    myDrawView.invalidate();
                    isNeedSave =true;
                }
            }
            else if (operationType == OperationType.SINGLESElECT)
            {
                // The selection helpers mark the selected shapes, and the box is then recomputed
                // from the whole list.
                selectGriphics.singleSelShape(graphicalList,startX,startY,x,y);
                curSelRect =selectGriphics.getSelRect(graphicalList,operationType);
                refreshDarwView();
            }
            else if (operationType == OperationType.MULTISELECT)
            {
                selectGriphics.multiSelShape(graphicalList,startX,startY,x,y);
                curSelRect =selectGriphics.getSelRect(graphicalList,operationType);
                refreshDarwView();
            }
            else if (operationType==OperationType.FRAMESELECT)
            {
                selectGriphics.frameSelectShape(graphicalList,startX,startY,x,y);
                curSelRect =selectGriphics.getSelRect(graphicalList,operationType);
                refreshDarwView();
            }
            else if (operationType == OperationType.ROTAT )
            {
                if (curSelRect !=null)
                {
                    myDrawView.redraw();
                    myDrawView.showBackUpAllUnSelGrapBmp();
                    double rotatAngle = rotatGraphics.getRotatAngle(curSelRect,startX,startY,x,y);
                    // Passing true makes this the committing rotation. Its result becomes the new
                    // selection box, and the rotation centre is drawn on top.
                    curSelRect =rotatGraphics.rotatGraphicalsRect(graphicalList,rotatAngle,true,true);
                    myDrawView.clearBackUpBmp();
                    myDrawView.backUpAllGrapBmp();
                    showSelectedRect();
                    rotatGraphics.showRotatRectCenterPoint();
                    myDrawView.invalidate();
                }
            }
            else if (operationType==OperationType.LOCKTOP
                    || operationType==OperationType.LOCKBOTTOM)
            {
                // Release clears isCanFlex but does not check it, so the final flex applies
                // whenever moveFlexRectLock accepts the press-to-release movement.
                if (curSelRect ==null)
                {
                    return;
                }
                isCanFlex =false;
                if (flexibleGraphics.moveFlexRectLock(flexGrapMoveRect,startX,startY,x,y, lockPoint,operationType))
                {
                    myDrawView.redraw();
                    myDrawView.showBackUpAllUnSelGrapBmp();
                    curSelRect =flexibleGraphics.flexibleGraphics(graphicalList,startX,startY,x,y,operationType,lockPoint);
                    flexGrapMoveRect =flexibleGraphics.showSelectedGrapsRect(curSelRect,operationType,lockPoint);
                    myDrawView.showDashedRect(curSelRect);
                    myDrawView.invalidate();
                }
            }
            else if (graphicalType == GraphicalType.POLYGON)
            {
                if (selNumber>2)
                {
                    if (graphicalList.size()>0)
                    {
                        saveRevokeFile(true);
                    }
                    myDrawView.backUpAllGrapBmp();
                    myDrawView.showBackUpAllGrapBmp();
                    // Index is one above the current maximum, so each new shape sorts after all
                    // existing ones. The same pattern is used for every shape type below.
                    Graphical polygonGraphical =drawGraphics.drawPolygon(startX,startY,x,y,selNumber);
                    int maxIndex =getMaxIndex();
                    polygonGraphical.setIndex(maxIndex+1);
                    graphicalList.add(polygonGraphical);
                    myDrawView.clearBackUpBmp();
                    myDrawView.backUpAllGrapBmp();
                    showSelectedRect();
                    myDrawView.invalidate();
                    isNeedSave = true;
                }
            }
            else if (graphicalType == GraphicalType.ANGLES)
            {
                if (selNumber>1)
                {
                    if (graphicalList.size()>0)
                    {
                        saveRevokeFile(true);
                    }
                    myDrawView.backUpAllGrapBmp();
                    myDrawView.showBackUpAllGrapBmp();
                    Graphical anglesGraphical =drawGraphics.drawAngles(startX,startY,x,y,selNumber);
                    int maxIndex =getMaxIndex();
                    anglesGraphical.setIndex(maxIndex+1);
                    graphicalList.add(anglesGraphical);
                    myDrawView.clearBackUpBmp();
                    myDrawView.backUpAllGrapBmp();
                    showSelectedRect();
                    myDrawView.invalidate();
                    isNeedSave = true;
                }
            }
            else if (graphicalType == GraphicalType.CIRCLES)
            {
                if (selNumber>0)
                {
                    if (graphicalList.size()>0)
                    {
                        saveRevokeFile(true);
                    }

                    myDrawView.backUpAllGrapBmp();
                    myDrawView.showBackUpAllGrapBmp();
                    Graphical shapeGraphical =drawGraphics.drawCircles(startX,startY,x,y,selNumber);
                    int maxIndex =getMaxIndex();
                    shapeGraphical.setIndex(maxIndex+1);
                    graphicalList.add(shapeGraphical);
                    myDrawView.clearBackUpBmp();
                    myDrawView.backUpAllGrapBmp();
                    showSelectedRect();
                    myDrawView.invalidate();
                    isNeedSave = true;
                }
            }
            else  if (graphicalType == GraphicalType.RECT)
            {
                if (graphicalList.size()>0)
                {
                    saveRevokeFile(true);
                }

                myDrawView.backUpAllGrapBmp();
                myDrawView.showBackUpAllGrapBmp();
                Graphical rectGraphical =drawGraphics.drawRect(startX,startY,x,y);
                int maxIndex =getMaxIndex();
                rectGraphical.setIndex(maxIndex+1);
                graphicalList.add(rectGraphical);
                myDrawView.clearBackUpBmp();
                myDrawView.backUpAllGrapBmp();
                showSelectedRect();
                myDrawView.invalidate();
                isNeedSave = true;
            }
            else  if (graphicalType == GraphicalType.ROUND)
            {
                if (graphicalList.size()>0)
                {
                    saveRevokeFile(true);
                }
                myDrawView.backUpAllGrapBmp();
                myDrawView.showBackUpAllGrapBmp();
                Graphical roundGraphical =drawGraphics.drawRound(startX,startY,x,y);
                int index =getMaxIndex();
                roundGraphical.setIndex(index+1);
                graphicalList.add(roundGraphical);
                myDrawView.clearBackUpBmp();
                myDrawView.backUpAllGrapBmp();
                showSelectedRect();
                myDrawView.invalidate();
                isNeedSave = true;
            }
            else if (graphicalType==GraphicalType.ARBSHAPE )
            {
                myDrawView.redraw();
                myDrawView.showBackUpAllGrapBmp();

                if (graphicalList.size()>0)
                {
                    saveRevokeFile(true);
                }

                MyPoint myPoint =new MyPoint((int)x,(int)y);
                if (!arbShapePointList.contains(myPoint))
                {
                    arbShapePointList.add(myPoint);
                }
                Graphical arbGraphical =drawGraphics.drawARBShape(arbShapePointList);
                int index =getMaxIndex();
                arbGraphical.setIndex(index+1);
                List<MyPoint> arbPointList =arbGraphical.getDrawGrapPointList();
                // The first point of the stored freehand shape is marked as its start point.
                arbPointList.get(0).isStartPoint =true;
                graphicalList.add(arbGraphical);
                myDrawView.clearBackUpBmp();
                myDrawView.backUpAllGrapBmp();
                showSelectedRect();
                myDrawView.invalidate();
                isNeedSave = true;
            }

            else if (graphicalType == GraphicalType.VLINE)
            {
                float VX =startX;
                if (graphicalList.size()>0)
                {
                    saveRevokeFile(true);
                }
                myDrawView.backUpAllGrapBmp();
                myDrawView.showBackUpAllGrapBmp();
                Graphical vLineGraphical = drawGraphics.drawVLine(startX, startY,VX,y);
                int index =getMaxIndex();
                vLineGraphical.setIndex(index+1);
                graphicalList.add(vLineGraphical);
                myDrawView.clearBackUpBmp();
                myDrawView.backUpAllGrapBmp();
                showSelectedRect();
                myDrawView.invalidate();
                isNeedSave = true;
            }
            else if (graphicalType == GraphicalType.HLINE)
            {
                float HY=startY;
                if (graphicalList.size()>0)
                {
                    saveRevokeFile(true);
                }
                isNeedSave = true;
                myDrawView.backUpAllGrapBmp();
                myDrawView.showBackUpAllGrapBmp();
                Graphical hLineGraphical = drawGraphics.drawHLine(startX, startY,x,HY);
                int index =getMaxIndex();
                hLineGraphical.setIndex(index+1);
                graphicalList.add(hLineGraphical);
                myDrawView.clearBackUpBmp();
                myDrawView.backUpAllGrapBmp();
                showSelectedRect();
                myDrawView.invalidate();
                isNeedSave = true;
            }
            else if (graphicalType == GraphicalType.LINE)
            {
                if (graphicalList.size()>0)
                {
                    saveRevokeFile(true);
                }
                myDrawView.backUpAllGrapBmp();
                myDrawView.showBackUpAllGrapBmp();
                Graphical lineGraphical =drawGraphics.drawLine(startX,startY,x,y);
                int index =getMaxIndex();
                lineGraphical.setIndex(index+1);
                graphicalList.add(lineGraphical);
                myDrawView.clearBackUpBmp();
                myDrawView.backUpAllGrapBmp();
                showSelectedRect();
                myDrawView.invalidate();
                isNeedSave = true;
            }
            else if (graphicalType == GraphicalType.SERIALLINE)
            {
                if (graphicalList.size()>0)
                {
                    saveRevokeFile(true);
                }
                myDrawView.backUpAllGrapBmp();
                myDrawView.showBackUpAllGrapBmp();
                // When the newest shape is a serial line, the release point is appended to it, and
                // it is rebuilt and put back in the same list position. Otherwise a new two-point
                // serial line is added, from the press position to the release position.
                if (graphicalList.size() !=0 && graphicalList.get(graphicalList.size()-1).getCurGrapType()==GraphicalType.SERIALLINE)
                {
                    List<MyPoint> lastList=graphicalList.get(graphicalList.size()-1).getDrawGrapPointList();
                    MyPoint myPoint =new MyPoint(x,y);
                    lastList.add(myPoint);
                    Graphical serialLineGraphical=drawGraphics.drawSerialLine(lastList);
                    graphicalList.set((graphicalList.size()-1),serialLineGraphical);
                }
                else
                {
                    List<MyPoint> pointList =new ArrayList<>();
                    pointList.add(new MyPoint(startX,startY));
                    pointList.add(new MyPoint(x,y));
                    Graphical serialLineGraphical =drawGraphics.drawSerialLine(pointList);
                    int index =getMaxIndex();
                    serialLineGraphical.setIndex(index+1);
                    graphicalList.add(serialLineGraphical);
                }
                myDrawView.clearBackUpBmp();
                myDrawView.backUpAllGrapBmp();
                showSelectedRect();
                myDrawView.invalidate();
                isNeedSave = true;
            }
    }

    /**
     * Runs one-shot commands from the toolbar. Each editing command acts only when something is
     * selected.
     */
    public void handleOperation(OperationType operationType)
    {
        if (operationType==OperationType.LOCKTOP
                || operationType==OperationType.LOCKBOTTOM)
        {
            if (curSelRect !=null)
            {
                // The lock point is taken from the freshly recomputed box: the top-left corner for
                // LOCKTOP and the bottom-right corner for LOCKBOTTOM. With no selection it is set
                // to null.
                curSelRect =selectGriphics.getSelRect(graphicalList,operationType);
                if (operationType ==OperationType.LOCKTOP)
                {
                    lockPoint =new MyPoint(curSelRect.left,curSelRect.top);
                }
                else
                {
                    lockPoint =new MyPoint(curSelRect.right,curSelRect.bottom);
                }
                reDrawView();
                flexibleGraphics.isSelectedSingleLine(graphicalList);
                flexGrapMoveRect =flexibleGraphics.showSelectedGrapsRect(curSelRect, operationType, lockPoint);
                myDrawView.showDashedRect(curSelRect);
                myDrawView.invalidate();
            }
            else
            {
                lockPoint =null;
            }
        }
        else if (operationType ==OperationType.DELETE)
        {
            if (curSelRect != null)
            {
                saveRevokeFile(true);
                isNeedSave = true;
                // Every selected shape is removed at once, and the selection box is cleared.
                List<Graphical> selGra =getGraphicalList(graphicalList,true);
                graphicalList.removeAll(selGra);
                curSelRect =null;
                //画布为空且未打开文件时无需保存
                if (graphicalList.size()==0 && patternFilesManager.openFileSrc.equals(""))
                {
                    isNeedSave =false;
                }
                refreshDarwView();
            }
        }
        else if (operationType == OperationType.REVOKE)
        {
            // The current state is first saved as a redo snapshot, then the newest revoke snapshot
            // replaces the list. Trace: with revoke 3 and redo 0, the state is saved to 1.rd and
            // 3.rk is loaded, leaving revoke 2 and redo 1.
            saveRedoFile();
            boolean revokeFileIsExist =openRevokeFile();
            if (revokeFileIsExist)
            {
                curSelRect = null;
                refreshDarwView();
            }
        }
        else if (operationType == OperationType.REDO)
        {
            // Mirror of revoke. Continuing the trace, the state is saved back to 3.rk and 1.rd is
            // loaded, leaving revoke 3 and redo 0.
            saveRevokeFile(false);
            boolean redoFileIsExist =openRedoFile();
            if (redoFileIsExist)
            {
                curSelRect = null;
                refreshDarwView();
            }
        }
        else if (operationType == OperationType.VREVERSALCOPY
                ||operationType == OperationType.VREVERSAL
                || operationType == OperationType.HREVERSALCOPY
                || operationType == OperationType.HREVERSAL )
        {
            if (curSelRect !=null)
            {
                saveRevokeFile(true);
                isNeedSave = true;
                // All four mirror and mirror-copy commands go to one helper, which returns the new
                // selection box.
                curSelRect =symCopyGraphicals.symCopyGraphicals(curSelRect,graphicalList,operationType);
                refreshDarwView();
            }
        }
    }

    /**
     * Recomputes the selection box for the given operation, and redraws only for the lock modes.
     */
    private void revokeOpertionRect(OperationType operationType) {
        curSelRect = selectGriphics.getSelRect(graphicalList,operationType);
        if (operationType==OperationType.LOCKTOP || operationType==OperationType.LOCKBOTTOM)
        {
            refreshDarwView();
        }
    }

    /**
     * Recomputes the selection box, and for ROTAT also removes the rotation centre point.
     */
    public void revokeOpertion(OperationType operationType)
    {
        revokeOpertionRect( operationType);
        denstroyRotatCenterPoint(operationType);
    }

    private void denstroyRotatCenterPoint(OperationType operationType) {
        if (operationType == OperationType.ROTAT) {
            rotatGraphics.denstroyRotatCenterPoint();
            refreshDarwView();
        }
    }

    /**
     * Clears the view, draws every shape again and renews the backup bitmap, so later previews
     * start from the current list.
     */
    private void reDrawView()
    {
        reDrawGraphics(true);
        myDrawView.clearBackUpBmp();
        myDrawView.backUpAllGrapBmp();
    }

    public void refreshDarwView()
    {
        reDrawView();
        showSelectedRect();
        myDrawView.invalidate();
    }

    /**
     * curSelRect itself is replaced by the result of excludeMinRect before drawing, so the field
     * changes as a side effect.
     */
    private void showSelectedRect() {
        if (curSelRect != null) {
            curSelRect = operationHelper.excludeMinRect(curSelRect);
            myDrawView.showDashedRect(curSelRect);
        }
    }

    /**
     * Applies a value chosen in a picker. A shape-type value is ignored unless it matches the
     * active shape type. FONT swaps the font of the selected text shapes. POLYGON, ANGLES and
     * CIRCLES regenerate the selected shapes with the new count. ROTAT rotates the selection by
     * the value in degrees.
     */
    public void reDrawGraphicals(String value , GraphicalType graphicalType ,OperationType operationType)
    {
        if (graphicalType != null)
        {
            if (this.graphicalType != graphicalType)
            {
                return;
            }
            if (graphicalType == GraphicalType.FONT)
            {
                List<Graphical> list =getSelectedGraphicalList(graphicalType);
                if (list.size()==0)
                {
                    return;
                }
                if (curSelRect==null)
                {
                    return;
                }
                saveRevokeFile(true);
                for (Graphical gra: list)
                {
                    changeCharsFont(value,gra);
                }
                curSelRect = selectGriphics.getSelRect(graphicalList, operationType);
                refreshDarwView();
            }
            else if (graphicalType == GraphicalType.POLYGON
                    || graphicalType == GraphicalType.ANGLES
                    || graphicalType == GraphicalType.CIRCLES )
            {
                // parseInt throws NumberFormatException for text that is not a number. selNumber
                // changes even when nothing is selected, so the next shape drawn uses the new
                // count.
                selNumber =Integer.parseInt(value) ;
                if (curSelRect==null)
                {
                    return;
                }
                saveRevokeFile(true);
                for (int i = 0; i <graphicalList.size() ; i++) {
                    Graphical gra=graphicalList.get(i);
                    if (gra.getIsSelected() && gra.getCurGrapType()==graphicalType )
                    {
                        Rect rt =gra.getCurGrapRect();
                        // Each shape is regenerated around its old centre, with radius equal to
                        // half its box height. A 200 px tall box gives radius 100. The old index
                        // and the selected state carry over.
                        int radius =rt.height()/2;
                        MyPoint locakPoint =new MyPoint(rt.centerX(),rt.centerY());
                        Graphical newShape;
                        if (gra.getCurGrapType()==GraphicalType.POLYGON)
                        {
                            newShape =GeneratingGraphics.getPolygon(locakPoint,radius,selNumber);
                        }
                        else if (gra.getCurGrapType()==GraphicalType.ANGLES)
                        {
                            newShape =GeneratingGraphics.getAngles(locakPoint,radius,selNumber);
                        }
                        else
                        {
                            newShape =GeneratingGraphics.getCircles(locakPoint,radius,selNumber);
                        }
                        newShape.setIndex(gra.getIndex());
                        newShape.setSelected(true);
                        graphicalList.set(i,newShape);
                    }
                }
                curSelRect =selectGriphics.getSelRect(graphicalList,operationType);
                refreshDarwView();
            }
        }
        else if (operationType != null)
        {
            if (operationType == OperationType.ROTAT)
            {
                double angle=0;
                selNumber =Integer.parseInt(value) ;
                if (curSelRect !=null)
                {
                    saveRevokeFile(true);
                    // Degrees become radians, and a negative value becomes its complement of a
                    // full turn: -90 gives π/2, then 2π - π/2 = 3π/2.
                    angle =Math.toRadians(Math.abs(selNumber));
                    if (selNumber < 0)
                    {
                        angle =2*Math.PI- angle;
                    }
                    curSelRect =rotatGraphics.rotatGraphicalsRect(curSelRect,graphicalList,angle,true,false);
                    refreshDarwView();
                }
            }
            else if (operationType == OperationType.COPY ||operationType == OperationType.COPYROUND)
            {
                selNumber =Integer.parseInt(value) ;
            }
        }

    }

    /**
     * With false, shapes are drawn over whatever the view already shows.
     */
    private void reDrawGraphics(boolean isClearSel)
    {
        if (isClearSel)
        {
            myDrawView.redraw();
        }
        drawGraphics(graphicalList);
    }

    /**
     * The parameter shadows the field, so this draws whichever list is passed, such as only the
     * copies just made.
     */
    private void drawGraphics(List<Graphical> graphicalList)
    {
        for (int i = 0; i <graphicalList.size() ; i++) {
            Graphical gra =graphicalList.get(i);
            drawGraphics.drawShape(gra);
        }

    }

    private List<Graphical> getSelectedGraphicalList(GraphicalType graphicalType) {
        List<Graphical> list = new ArrayList<>();
        for (Graphical gra : graphicalList)
        {
            if (gra.getCurGrapType() == graphicalType)
            {
                if (gra.getIsSelected())
                {
                    list.add(gra);
                }
            }
        }
        return list;
    }

    /**
     * Returns a new list of the given shapes whose selected flag equals isSel. The shapes
     * themselves are shared, not copied.
     */
    public List<Graphical> getGraphicalList(List<Graphical> graphicalList,boolean isSel) {
        List<Graphical> list =new ArrayList<>();
        for (Graphical gra : graphicalList)
        {
            if (gra.getIsSelected() == isSel)
            {
                list.add(gra);
            }
        }
        return list;
    }

    public void drawGraphics(List<Graphical> graphicalList,boolean isSel)
    {
        for (int i = 0; i <graphicalList.size() ; i++) {
            Graphical gra =graphicalList.get(i);
            if (gra.getIsSelected() == isSel)
            {
                drawGraphics.drawShape(gra);
            }
        }
    }

    /**
     * Returns -1 for an empty list, so the first shape gets index 0. For indexes 0, 3 and 1 it
     * returns 3, and the next shape gets 4.
     */
    public int getMaxIndex() {
        int maxIndex =-1;
        for (int i = 0; i <graphicalList.size(); i++) {
            if (graphicalList.get(i).getIndex()>maxIndex)
            {
                maxIndex =graphicalList.get(i).getIndex();
            }
        }
        return maxIndex;
    }

    public boolean getIsNeedSave() {
        return isNeedSave;
    }

    public void setIsNeedSave(boolean isNeedSave) {
        this.isNeedSave = isNeedSave;
    }

    /**
     * 新建文件
     */
    public void newFile(){
        patternFilesManager.openFileSrc ="";
        curSelRect =null;
        graphicalList.clear();
        revokeFileName  = 0 ;
        redoFileName  = 0 ;
        isNeedSave =false;
        myDrawView.clearBackUpBmp();
        myDrawView.redraw();
        myDrawView.invalidate();
    }

    /**
     * 打开文件
     * @param graphicalLibSrc 文件路径
     */
    public void openFile(String graphicalLibSrc) {
        redoFileName  = 0 ;
        revokeFileName = 0 ;
        myDrawView.redraw();
        myDrawView.clearAllGrapBackUpBmp();

        graphicalList =patternFilesManager.openFile(graphicalLibSrc);
        patternFilesManager.openFileSrc=graphicalLibSrc;
        drawGraphics(graphicalList);
        myDrawView.backUpAllGrapBmp();
        isNeedSave =false;
    }

    /**
     * 储存打开的文件
     */
    public int saveFile(String filePath)
    {
        int isSaveSuccuseful =patternFilesManager.saveFile(graphicalList,filePath);
        if(isSaveSuccuseful == 0)
        {
            patternFilesManager.openFileSrc =filePath;
        }
        return isSaveSuccuseful;
    }

    public PatternFilesManager getPatternFilesManager() {
        return patternFilesManager;
    }


    //保存移动旋转等撤销文件,isInitCopy=true 代表响一次操作，false代表重做一次操作
    private void saveRevokeFile(boolean isInitCopy)
    {
        if (redoFileName==0 && revokeFileName >0 && !isInitCopy)
        {
            return;
        }
        String absUrl =patternFilesManager.getRevokeFilesDirPath();

        if (revokeFileName <10)
        {
            revokeFileName++;
        }
        else
        {
            patternFilesManager.changeTmpFile(absUrl,revokeFileName,".rk");
        }
        absUrl =absUrl+revokeFileName+".rk";
        patternFilesManager.saveFile(graphicalList,absUrl);
    }

    /**
     * Loads the newest revoke snapshot if its file exists. The counter drops even when the file is
     * missing, and a zero counter returns false without change.
     */
    private boolean openRevokeFile()
    {
        boolean isOpen=false;
        String absUrl;
        if (revokeFileName >0)
        {
            absUrl =patternFilesManager.getRevokeFilesDirPath();
            absUrl=absUrl+revokeFileName+".rk";
            boolean isExist =FileHelper.isExistFile(absUrl);
            if (isExist)
            {
                graphicalList =patternFilesManager.openFile(absUrl);
                isOpen =true;
            }
            revokeFileName--;
        }
        return isOpen;
    }

    /**
     * When no revoke snapshot is left and a redo snapshot already exists, nothing is stored, so
     * repeated revokes at the bottom do not stack duplicate redo files.
     */
    private void saveRedoFile()
    {
        if (revokeFileName==0 && redoFileName >0)
        {
            return;
        }
        String absUrl =patternFilesManager.getRodoFilesDirPath();
        if (redoFileName <10)
        {
            redoFileName++;
        }
        else
        {
            patternFilesManager.changeTmpFile(absUrl,redoFileName,".rd");
        }
        absUrl =absUrl+redoFileName+".rd";
        patternFilesManager.saveFile(graphicalList,absUrl);
    }

    /**
     * Same as openRevokeFile, applied to the redo counter and the ".rd" files.
     */
    private boolean openRedoFile()
    {
        boolean isOpen=false;
        String absUrl;
        if (redoFileName >0)
        {
            absUrl =patternFilesManager.getRodoFilesDirPath();
            absUrl=absUrl+redoFileName+".rd";
            boolean isExist =FileHelper.isExistFile(absUrl);
            if (isExist)
            {
                graphicalList =patternFilesManager.openFile(absUrl);
                isOpen =true;
            }
            redoFileName--;
        }
        return isOpen;
    }


    //如果获取的图形不是一个，则一律返回-1
    public int getSelectedGraphicalOriginalPointNumber() {
        List<Graphical> list = getGraphicalList(graphicalList,true);
        int originalPointCount =-1;
        if (list.size()==1)
        {
            originalPointCount =0;
            for (int i = 0; i <list.get(0).getDrawGrapPointList().size() ; i++) {
                if (list.get(0).getDrawGrapPointList().get(i).isOriginalPoint)
                {
                    originalPointCount++;
                }
            }
        }
        return originalPointCount;
    }


    //重新生成选中图形的顶点列表
    public void reMakePointList(int futureOriginalNumber) {
        if (curSelRect ==null)
        {
            return;
        }
        List<Graphical> lastSelList = getGraphicalList(graphicalList,true);
        //只能对单个图形做顶点优化
        if (lastSelList.size() ==1)
        {
            Graphical gra =lastSelList.get(0);
            if (gra.getCurGrapType() == GraphicalType.FONT
                    ||gra.getCurGrapType() == GraphicalType.ARBSHAPE)
            {
                return;
            }

            List<MyPoint> allOriginalPointList =drawGraphics.getOriginalPointList(gra.getDrawGrapPointList());
            if (allOriginalPointList.size() <=futureOriginalNumber)
            {
                if (graphicalList.size()>0)
                {
                    saveRevokeFile(true);
                }
                drawGraphics.reMakePointList(gra,futureOriginalNumber,allOriginalPointList);
                refreshDarwView();
                isNeedSave = true;
            }
        }
        else
        {
            Toast.makeText(curContext,"只支持单个图形！",Toast.LENGTH_SHORT).show();
        }

    }

    //修改顶点颜色
    public void reSetPointsColor(int startColor, int endColor) {
        if (curSelRect ==null)
        {
            return;
        }
        if (graphicalList.size()>0)
        {
            saveRevokeFile(true);
        }

        // Every selected shape receives the colour range on its points as well as on its stored
        // start and end colours.
        for (int i = 0; i <graphicalList.size() ; i++) {
            Graphical gra =graphicalList.get(i);
            if (gra.getIsSelected())
            {
                List<MyPoint> pointList=gra.getDrawGrapPointList();
                GeneratingGraphics.setPointListColor(pointList,startColor,endColor);
                gra.setStartColor(startColor);
                gra.setEndColor(endColor);
            }
        }
        refreshDarwView();
        isNeedSave = true;
    }

    /**
     * Does nothing while no font name is chosen, or when x is in the right half of the canvas.
     * Example: canvas 1080, left edge 0, top edge 158, x 0, y 540 gives a 756 px field at (0,619)
     * and a 324 px button at x 756.
     */
    private void addEditText(int x, int y ) {
        String fontName =fontSpiner.getText().toString();
        if (fontName.trim().equals(""))
        {
            return;
        }

        if (x < mCanvasScreen.width/2 )
        {
            int editTextWidth = (int) ((mCanvasScreen.width - x)*0.70f);
            int btnWidth =  mCanvasScreen.width -x - editTextWidth;
            int margin = mCanvasScreen.canvasLeftEdgeWidth + x;
            int topMargin = mCanvasScreen.canvasTopEdgeHeight/2 + y;

            int marginBtn = mCanvasScreen.canvasLeftEdgeWidth + x+ editTextWidth;
            int topMarginBtn = mCanvasScreen.canvasTopEdgeHeight/2 + y;
            FrameLayout.LayoutParams layoutParams =new FrameLayout.LayoutParams(editTextWidth,FrameLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(margin,topMargin,0,0);

            FrameLayout.LayoutParams btnLayoutParams =new FrameLayout.LayoutParams(btnWidth, System_Dimen_Util.dip2px(curContext,42));
            btnLayoutParams.setMargins(marginBtn,topMarginBtn,0,0);

            fontLeft =margin;
            fontTop =y ;

            // The field, the button and the click listener are created once. Later calls move the
            // attached views, or re-add them with empty text after finish removed them.
            if (writeInTxt ==null )
            {
                writeInTxt =new EditText(curContext);

                writeInTxt.setFocusable(true);
                finishBtn =new Button(curContext);
                finishBtn.setBackground(curContext.getResources().getDrawable(R.drawable.system_btn_chick_bg_00));
                finishBtn.setText(curContext.getResources().getString(R.string.laserlight_draw_finishbtn_txt));

                drawViewFLayout.addView(writeInTxt , layoutParams );
                drawViewFLayout.addView(finishBtn,btnLayoutParams);
                isHaveEditTxt =true;
                finishBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The views are detached before the text is drawn, and isHaveEditTxt is
                        // cleared so the next FONT press re-adds them.
                        drawViewFLayout.removeView(writeInTxt);
                        drawViewFLayout.removeView(finishBtn);
                        isHaveEditTxt =false;
                        drawChars();
                    }
                });
            }
            else
            {
                if (isHaveEditTxt)
                {
                    writeInTxt.setLayoutParams(layoutParams);
                    finishBtn.setLayoutParams(btnLayoutParams);
                }
                else
                {
                    drawViewFLayout.addView(writeInTxt , layoutParams );
                    drawViewFLayout.addView(finishBtn,btnLayoutParams);
                    writeInTxt.setText("");
                    isHaveEditTxt =true;
                }
            }
        }
    }
    /**
     * Draws the typed text with the font currently in the spinner, at fontLeft and fontTop.
     */
    private void drawChars()
    {
        String content =null;
        try
        {
            // The text is trimmed and drawn as typed. Empty text draws nothing, and any exception
            // is printed without drawing.
            content = writeInTxt.getText().toString().trim();
            String fontName=fontSpiner.getText().toString();
            if (content.length() > 0)
            {
                drawChars(content,fontFilesManager.getFontFilesDirPath()+fontName+".ttf",fontName,new MyPoint(fontLeft,fontTop));
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

    }


    /**
     * Same effect as denstroyDrawingManager: only the static reference is cleared.
     */
    public void destroy() {
        mDrawingManager =null;
    }

}
