/*
 * Binds a scene sequence list in which each row shows a scene's file name, play time, play count,
 * a selection checkbox and two lock icons that link the row to its neighbours. A row's lock state
 * means it is locked to the row above, so row i's top icon and row i-1's bottom icon show and
 * toggle the same flag. Each toggle calls beforeLockChick, rewrites play counts and relation
 * values across the locked group through changeValueLock or changeValueunLock, then calls
 * onLockChick and notifyDataSetChanged. Play time and play count edits go to the activity's
 * selectValue with the bounds below and the row index.
 */
package com.zenledex.hystagelight.UILevel.LaserLight;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenledex.hystagelight.ModelLevel.SceneItem;
import com.zenledex.hystagelight.R;

import java.util.List;

public class LaserLight_SceneSequence_SceneItem_Adapter extends BaseAdapter {

    private LayoutInflater mInflater;
    private List<SceneItem> sceneItemList;
    private Context curContext;
    /**
     * Its selectValue opens the value picker for a tapped play time or play count.
     */
    private LaserLight_SceneSequence_Activity laserLight_sceneSequence_activity;
    /**
     * Called around every lock toggle: beforeLockChick runs before the list is changed, and
     * onLockChick runs after, just before the adapter redraws.
     */
    public IOnLockChick onLockChick;
    //选择值
    private static final int SELECTPLAYTIME_MAXVALUE=100000;
    /**
     * Bounds passed to selectValue: play time ranges from 10 to 100000, and play count from 1 to
     * 30.
     */
    private static final int SELECTPLAYTIME_MINVALUE=10;
    private static final int SELECTRELTION_MAXVALUE=30;
    private static final int SELECTRELTION_MINVALUE=1;

    public interface IOnLockChick{
        public void beforeLockChick();
        public void onLockChick();
    }
    public  LaserLight_SceneSequence_SceneItem_Adapter(Context context,IOnLockChick onLockChick,
                                                       List<SceneItem> sceneItemList ,
                                                       LaserLight_SceneSequence_Activity laserLight_sceneSequence_activity){
        this.curContext=context;
        this.mInflater=LayoutInflater.from(context);
        this.sceneItemList=sceneItemList;
        this.laserLight_sceneSequence_activity=laserLight_sceneSequence_activity;
        this.onLockChick=onLockChick;
    }

    @Override
    public int getCount() {
        return sceneItemList.size();
    }

    @Override
    public Object getItem(int i) {
        return sceneItemList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    /**
     * Returns the first index whose selected flag is set, or -1 when none is set or the list is
     * empty. That flag drives the row background, not the checkbox.
     */
    public int getSelectItemIndex(){
        for(int i=0;i<sceneItemList.size();i++){
            if(sceneItemList.get(i).getSelected()){
                return i;
            }
        }
        return -1;
    }
    /**
     * Only swaps the list reference, so the caller must call notifyDataSetChanged to redraw. The
     * lock handlers then mutate this new list.
     */
    public void updateData(List<SceneItem> sceneItemList){
        this.sceneItemList=sceneItemList;
    }
    public List<SceneItem> getSceneItemList(){
        return sceneItemList;
    }

    public View getView(final int index, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.laserlight_scenesequence_scene_adapter_item, null);
            holder = new ViewHolder();
            holder.selectSceneChk = (CheckBox) convertView
                    .findViewById(R.id.selectSceneChk);
            holder.fileNameTxt = (TextView) convertView
                    .findViewById(R.id.fileNameTxt);
            holder.tv_playTime = (TextView) convertView
                    .findViewById(R.id.tv_playTime);
            holder.tv_playCount = (TextView) convertView
                    .findViewById(R.id.tv_playCount);
            holder.img_lockTop = (ImageView) convertView
                    .findViewById(R.id.img_lockTop);
            holder.img_lockBottom = (ImageView) convertView
                    .findViewById(R.id.img_lockBottom);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }
        //对holder的判断处理
        if(sceneItemList.get(index).getSelected()){
            // Rows whose item is selected get the highlight background, and all others get the
            // plain one.
            convertView.setBackgroundColor(curContext.getResources().getColor(R.color.laserlight_sence_channelitemlist_item_selectbg));
        }else{
            convertView.setBackgroundColor(curContext.getResources().getColor(R.color.laserlight_sence_channelitemlist_item_unselectbg));
        }

        holder.fileNameTxt.setText(sceneItemList.get(index).getScene().getFileName());
        //字符串颜色问题
        if(sceneItemList.get(index).getScene().getChannelByteList() == null){
            holder.fileNameTxt.setTextColor(Color.RED);
        }else{
            holder.fileNameTxt.setTextColor(
                    curContext.getResources().getColor(R.color.system_menu_fontcolor)
            );
        }
        holder.tv_playTime.setText(String.valueOf(sceneItemList.get(index).getPlayTime()));
        holder.tv_playCount.setText(String.valueOf(sceneItemList.get(index).getPlayCount()));
        // The new listener is attached before setChecked on purpose. The setChecked call then only
        // writes this row's stored value back to the same item. The other order would let a
        // recycled view's old listener write into the previous row's item.
        holder.selectSceneChk.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                sceneItemList.get(index).setSelectSceneChk(isChecked);
            }
        });
        holder.selectSceneChk.setChecked(sceneItemList.get(index).getSelectSceneChk());
        // Play time is editable on every row. The current value is passed as the starting value,
        // together with the index, so the activity can write the choice back.
        holder.tv_playTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int  curyalue =sceneItemList.get(index).getPlayTime();
                laserLight_sceneSequence_activity.selectValue(
                        LaserLight_SceneSequence_Activity.SELECT_PLAYTIME_VALUE,SELECTPLAYTIME_MINVALUE,SELECTPLAYTIME_MAXVALUE,curyalue,index);
            }
        });

        holder.tv_playCount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Play count can only be edited on the row that heads a locked group: the next row
                // must be locked to it and the row itself must not be locked upward. Row 0 has no
                // row above, so it only needs the next row locked. With lock states [-, T, T, F],
                // only row 0 qualifies. The last row and a one-row list never qualify, because
                // index == size-1 matches neither branch.
                if(index == 0){//如果选择的是第一个，则只有在锁定的情况下才能修改
                    if(sceneItemList.size()>1){
                        if(sceneItemList.get(index+1).getLockState()){
                            int  curyalue =sceneItemList.get(index).getPlayCount();
                            laserLight_sceneSequence_activity.selectValue(
                                    LaserLight_SceneSequence_Activity.SELECT_PLAYCOUNT_VALUE,SELECTRELTION_MINVALUE,SELECTRELTION_MAXVALUE,curyalue,index);
                        }
                    }
                }else if(index<sceneItemList.size()-1) {
                    boolean lockCur = sceneItemList.get(index).getLockState();
                    boolean lockNext = sceneItemList.get(index + 1).getLockState();
                    if (lockNext && (!lockCur)) {
                        int curyalue = sceneItemList.get(index).getPlayCount();
                        laserLight_sceneSequence_activity.selectValue(
                                LaserLight_SceneSequence_Activity.SELECT_PLAYCOUNT_VALUE, SELECTRELTION_MINVALUE, SELECTRELTION_MAXVALUE, curyalue, index);
                    }
                }

            }
        });
        // Row 0 always shows an unlocked top icon because it cannot lock upward. A bottom icon
        // shows the next row's lock state, and the last row's bottom icon is always unlocked.
        boolean lockCurState = sceneItemList.get(index).getLockState();
        if(index == 0){
            holder.img_lockTop.setImageResource(R.drawable.laserlight_sencesequence_icon_unlockbottom);
        }else{
            if(lockCurState){
                holder.img_lockTop.setImageResource(R.drawable.laserlight_sencesequence_icon_lockbottom);
            }else{
                holder.img_lockTop.setImageResource(R.drawable.laserlight_sencesequence_icon_unlockbottom);
            }
        }
        if(index < sceneItemList.size() - 1){
            if(sceneItemList.get(index+1).getLockState()){
                holder.img_lockBottom.setImageResource(R.drawable.laserlight_sencesequence_icon_locktop);
            }else{
                holder.img_lockBottom.setImageResource(R.drawable.laserlight_sencesequence_icon_unlocktop);
            }
        }else{
            holder.img_lockBottom.setImageResource(R.drawable.laserlight_sencesequence_icon_unlocktop);
        }

        holder.img_lockTop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The top icon toggles this row's link to the row above. The flag is flipped
                // before the value update, so the helpers see the new state.
                if(index > 0){//选择第一列时不做锁定
                    onLockChick.beforeLockChick();
                    if(sceneItemList.get(index).getLockState()){
                        sceneItemList.get(index).setLockState(false);
                        changeValueunLock(index);
                    }else{
                        sceneItemList.get(index).setLockState(true);
                        changeValueLock(index);
                    }
                    onLockChick.onLockChick();
                    notifyDataSetChanged();
                }
            }
        });
        holder.img_lockBottom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The bottom icon toggles the next row's link. It changes the same flag as that
                // row's top icon, so both icons update after notifyDataSetChanged.
                if(index <sceneItemList.size()-1){//最后选择不做解锁
                    onLockChick.beforeLockChick();
                    if(sceneItemList.get(index+1).getLockState()){
                        sceneItemList.get(index+1).setLockState(false);
                        changeValueunLock(index+1);
                    }else{
                        sceneItemList.get(index+1).setLockState(true);
                        changeValueLock(index+1);
                    }
                    onLockChick.onLockChick();
                    notifyDataSetChanged();
                }
            }
        });
        return convertView;
    }

    /**
     * 解锁的数据修改
     */
    private void changeValueunLock(int index){
        // Precondition: index >= 1 and this row's flag was just cleared. The row above loses its
        // relation value. If that row is not locked upward, it is now alone and its play count
        // resets to 1. The current row becomes the head of any rows still locked below it, which
        // take its count and relation until the first unlocked row, whose relation is set to 0.
        // For locks [F,T,T,T,F], unlocking row 2 copies row 2's values to row 3 and zeroes row 4's
        // relation.
        sceneItemList.get(index-1).setRelationValue(0);
        if(!(sceneItemList.get(index-1).getLockState())){
            sceneItemList.get(index-1).setPlayCount(1);
        }
        int curPlayCount = sceneItemList.get(index).getPlayCount();
        int curRelationValue = sceneItemList.get(index).getRelationValue();
        if(index<sceneItemList.size()-1){
            if(sceneItemList.get(index+1).getLockState()){
                for(int i=index+1;i< sceneItemList.size();i++){
                    if(!(sceneItemList.get(i).getLockState())){
                        sceneItemList.get(i).setRelationValue(0);
                        break;
                    }else{
                        sceneItemList.get(i).setPlayCount(curPlayCount);
                        sceneItemList.get(i).setRelationValue(curRelationValue);
                    }
                }
            }else{
                sceneItemList.get(index).setRelationValue(0);
                sceneItemList.get(index).setPlayCount(1);
            }
        }else{
            sceneItemList.get(index).setRelationValue(0);
            sceneItemList.get(index).setPlayCount(1);
        }
    }
    /**
     * 锁定的数据修改
     */
    private void changeValueLock(int index){
        // Precondition: index >= 1 and this row's flag was just set. If the row above is also
        // locked, the loop walks upward from index to the group head, the first unlocked row or
        // row 0, and takes its play count and relation. Otherwise the row above is the head, and
        // only its count is taken, with relation 1. Example: counts [3,1,1] with no locks, locking
        // row 1 gives row 1 count 3 and relation 1, then relation 0 because row 2 is unlocked.
        int curRelationValue =1;
        int curPlayCount = 1;
       if(sceneItemList.get(index-1).getLockState()){
           for(int i=index;i>=0;i--){
               boolean curLock = sceneItemList.get(i).getLockState();
               if(i == 0){
                   curPlayCount = sceneItemList.get(i).getPlayCount();
                   curRelationValue = sceneItemList.get(i).getRelationValue();
                   break;
               }else{
                   if(!curLock){
                       curPlayCount = sceneItemList.get(i).getPlayCount();
                       curRelationValue = sceneItemList.get(i).getRelationValue();
                       break;
                   }
               }
           }
       }else{
           curPlayCount=sceneItemList.get(index-1).getPlayCount();
       }
        sceneItemList.get(index).setPlayCount(curPlayCount);
        sceneItemList.get(index).setRelationValue(curRelationValue);
        // When rows below are locked too, they take the head's values until the first unlocked
        // row, whose relation becomes 0. Otherwise this row ends the group and its relation is set
        // to 0.
        if(index<sceneItemList.size()-1){
            if(sceneItemList.get(index+1).getLockState()){
                for(int i=index;i< sceneItemList.size();i++){
                    if(!(sceneItemList.get(i).getLockState())){
                        sceneItemList.get(i).setRelationValue(0);
                        break;
                    }else{
                        sceneItemList.get(i).setPlayCount(curPlayCount);
                        sceneItemList.get(i).setRelationValue(curRelationValue);
                    }
                }
            }else{
                sceneItemList.get(index).setRelationValue(0);
            }
        }else{
            sceneItemList.get(index).setRelationValue(0);
        }

    }

    /**
     * Holds the six views of a row so findViewById runs only once per inflated view.
     */
    public final class ViewHolder {
        public CheckBox selectSceneChk;
        public TextView fileNameTxt;
        public TextView tv_playTime;
        public TextView tv_playCount;
        public ImageView img_lockTop;
        public ImageView img_lockBottom;
    }

}
