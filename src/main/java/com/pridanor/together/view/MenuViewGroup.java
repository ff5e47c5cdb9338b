/*
 * Shows a fan of menu icons for a selected device. init finds six icon views under a root view and
 * gives them one click listener. openMenu picks the icons that apply and animates each out with a
 * bounce to a spot on an arc around a point above the screen centre. getFenceFlag reads the
 * device's fence setting from the application config JSON, and refreshMenuItems fills the shared
 * menuItems list. getArcAngle sets startAngle, which openMenu then reads; init must run before
 * openMenu.
 */
package com.pridanor.together.view;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.BounceInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.pridanor.together.activity.R;
import com.pridanor.together.api.model.Device;
import com.pridanor.together.api.model.Locator;
import com.pridanor.together.application.ToroApplication;
import com.pridanor.together.commons.CommonUtils;
import com.pridanor.together.commons.LogUtil;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class MenuViewGroup{
	
	private float startAngle=0.0f;
    private float radius=0.0f;
    private float centerX=0.0f;
    private float centerY=0.0f;
    private int screenHeight;
    private int screenWidth;	
    
    private View positionerView;
    private View phoneView;
    private View fenceView;			//围栏icon
    private View locationView;
    private View footView;
    private View refreshView;			//刷新icon	
    private View rootView;
    
    /**
     * Icons currently shown, in fan order; replaced on each open and emptied on close.
     */
    private ArrayList<View>menuItems=new ArrayList<View>();
	private boolean opened=false;    
    
    
    private View.OnClickListener clickListener;
    
    public void setOpened(boolean opened) {
		this.opened = opened;
	}

	public boolean isOpened() {
		return opened;
	}
	
	
	
	/**
	 * Sets startAngle and returns the angle between icons: 3 icons start at 30 with (180 - 60) / 3
	 * = 40, 4 start at 10 with 40, and 2 use start 360 with -216. Other counts keep the startAngle
	 * left by the last call, initially 0, so one icon gets 180.
	 */
	public float getArcAngle(int num)
    {
        float result=180.0f;
        switch (num){
            case 2:
                startAngle=360.0f;
                result=-216.0f;
                break;
            case 3:
                startAngle=30.0f;
                break;
            case 4:
                startAngle=10.0f;
                break;
        }
        if (num==2){
            return result;
        }else{
            return (180-startAngle*2)/num;
        }
    }
	
	/**
	 * A project-level fence entry overrides the device-type one; the result is its "has" value, or
	 * 0 when the type is absent from the config or no "has" is found.
	 */
	public int getFenceFlag(Device device){
		int fenceFlag = 0;
		int deviceType = device.getDeviceType();
		int projectId = device.getProjectId();
		JSONObject project = null;
		JSONObject deviceObj = null;
		
		JSONObject project_fence = null;
		JSONObject device_fence = null;
		
		try {
			// A missing device-type key makes get throw, and the method returns 0 at once.
			deviceObj = (JSONObject) ToroApplication.getConfigJson().get(String.valueOf(deviceType));
		} catch (JSONException e) {
			e.printStackTrace();
			return fenceFlag;
		}
		
		try {
			project = deviceObj.has(String.valueOf(projectId)) ? 
					(JSONObject) deviceObj.get(String.valueOf(projectId)) : null;
		} catch (JSONException e) {
			e.printStackTrace();
		}

		try {
			device_fence = deviceObj.has("fence") ? 
					deviceObj.getJSONObject("fence") : null;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		try {
			project_fence = (project!=null && project.has("fence"))
					? (JSONObject)(project.get("fence")) : null;
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		if(project_fence!=null){
			try {
				fenceFlag = project_fence.has("has") ? project_fence.getInt("has") : 0;
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		} else {
			try {
				fenceFlag = device_fence!=null && device_fence.has("has") ? 
						device_fence.getInt("has") : 0;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return fenceFlag;
	}
	
	/**
	 * Hides the icons from the last open before choosing new ones, so earlier icons do not stay
	 * visible. Returns the number chosen; types outside the listed ones yield 0.
	 */
	public int refreshMenuItems(Device device,int deviceType,int blemac, int fenceFlag){
		for(int i =0;i<menuItems.size();i++){
			menuItems.get(i).setVisibility(View.GONE);
		}
		menuItems.clear();
		if(deviceType==0){
			if (fenceFlag!=0){
				menuItems.add(fenceView);
			}
			menuItems.add(footView);
			menuItems.add(refreshView);
			return menuItems.size();
		}
		
		// Fence only when the config enables it, location only for Locator devices, then phone;
		// type 18 always shows fence, foot, location and positioner.
		if(deviceType==9||deviceType==3||deviceType==8||deviceType==12||deviceType==7||deviceType==16){
			if (fenceFlag!=0){
				menuItems.add(fenceView);
			}
			menuItems.add(footView);
			if(device instanceof Locator){
				menuItems.add(locationView);
			}
			menuItems.add(phoneView);
		}else if(deviceType==18){
			menuItems.add(fenceView);
			menuItems.add(footView);
			menuItems.add(locationView);
			menuItems.add(positionerView);
		}else{
			if(blemac == ToroApplication.userContext.getSelf().getDeviceId()){
			}
		}
		return menuItems.size();
	}
	
	/**
	 * Starts half the icon's height above its layout position and ends dx, dy pixels away,
	 * bouncing over 600 ms.
	 */
	public Animation createOffsetAnimation(float dx,float dy){
		Animation localAnimation=new TranslateAnimation(
				TranslateAnimation.RELATIVE_TO_SELF, 
				0.0F, 
				TranslateAnimation.ABSOLUTE,
				dx, 
				TranslateAnimation.RELATIVE_TO_SELF,
				-0.5F,
				TranslateAnimation.ABSOLUTE, 
				dy);
		localAnimation.setInterpolator(new BounceInterpolator());
		localAnimation.setDuration(600L);
		return localAnimation;
	}
	
	/**
	 * The fan centre sits 60 px above the screen middle; radius is CommonUtils.scaleDimen of 100.
	 */
	public void init(Context context,View rootView,View.OnClickListener clickListener){
		this.rootView = rootView;
		this.clickListener = clickListener;
		screenWidth = CommonUtils.getScreenWidth(context);
		screenHeight = CommonUtils.getScreenHeight(context);
		radius=CommonUtils.scaleDimen(context, 100);
        centerX=screenWidth/2;
        centerY=screenHeight/2 - 60;
 
        positionerView = this.rootView.findViewById(R.id.menu_positioner);
        phoneView = this.rootView.findViewById(R.id.menu_phone);
        fenceView = this.rootView.findViewById(R.id.menu_fence);
        locationView = this.rootView.findViewById(R.id.menu_location);
        footView = this.rootView.findViewById(R.id.menu_foot);
        refreshView = this.rootView.findViewById(R.id.menu_refresh);
        
        positionerView.setOnClickListener(this.clickListener);
        phoneView.setOnClickListener(this.clickListener);
        fenceView.setOnClickListener(this.clickListener);
        locationView.setOnClickListener(this.clickListener);
        footView.setOnClickListener(this.clickListener);
        refreshView.setOnClickListener(this.clickListener);
	}
	
	/**
	 * Icon i sits at 360 - (startAngle + i * arc) - 18 degrees, and since screen y grows downward,
	 * angles with negative sine point upward. For 2 icons the angles are -18 and 198, placing them
	 * right and left of centre, slightly above it.
	 */
	public void openMenu(Device device,int deviceType,int blemac){
		final int fenceFlag = getFenceFlag(device);

		int menuNum = refreshMenuItems(device,deviceType,blemac,fenceFlag);

		float arcNum = getArcAngle(menuNum);
		for(int i =0;i<menuNum;i++){
			final float localFloat=360.0F-(startAngle+i*arcNum)-18.0F;//每个子item所在的角度
			LogUtil.logInfo("openAnimation", "openAnimation "+localFloat);
			final float dx=(float)(radius*Math.cos((localFloat*Math.PI)/180.0));
            final float dy=(float)(radius*Math.sin((localFloat*Math.PI)/180.0));
            
            Animation localAnimation=createOffsetAnimation(dx, dy);            
            final RelativeLayout.LayoutParams localLayoutParams=new RelativeLayout.LayoutParams(
            		RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        	// Each menu icon must be an ImageView with a drawable, since its size sets the start
        	// spot: centred horizontally, two icon heights above the centre.
        	final ImageView itemView=(ImageView) menuItems.get(i);
 
        	final float left=centerX-(itemView.getDrawable().getIntrinsicWidth()/2);
            final float top= centerY-(itemView.getDrawable().getIntrinsicHeight()*2);
            
            localAnimation.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
	            }
	            @Override
	            public void onAnimationRepeat(Animation animation) {
	            }
	            @Override
	            public void onAnimationEnd(Animation animation) {
	            	// The transform is dropped and the margins moved by dx, dy, so the icon stays
	            	// at its arc position as a real layout position.
	            	itemView.clearAnimation();
		            RelativeLayout.LayoutParams localLayoutParams=new RelativeLayout.LayoutParams(
		            		RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		            localLayoutParams.leftMargin = (int) (left + dx);
		            localLayoutParams.topMargin = (int) (top + dy);
		            itemView.setLayoutParams(localLayoutParams);
	            }
	        });
            
            localLayoutParams.leftMargin = (int)left;
            localLayoutParams.topMargin = (int)top;
            // Clearing any running animation and resetting margins first lets a reopened icon
            // start again from the centre.
            itemView.clearAnimation();
            itemView.setLayoutParams(localLayoutParams);
            itemView.setVisibility(View.VISIBLE);
            itemView.startAnimation(localAnimation);

		}
	}
	
	/**
	 * Stops animations, hides every shown icon and empties the list so the next open starts fresh.
	 */
	public void closeMenu(){
		for(int i=0;i<menuItems.size();i++){
			View item = menuItems.get(i);
			item.clearAnimation();		
			item.setVisibility(View.GONE);
		}
		menuItems.clear();
	}
}
