/*
 * Records where a tap on the ad overlay went down and came up, storing both points on the
 * container. On release it writes them into the position placeholders of the action URL.
 */
package org.lorrilio.adcore.ads.render;

import android.view.MotionEvent;
import android.view.View;

final class PositionTouchListener implements View.OnTouchListener{

	private AdContainerView adContainer;
	
	PositionTouchListener(AdContainerView adContainer){
		this.adContainer = adContainer;
	}
	
	@Override
    public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			adContainer.downX =  (int)event.getX();
			adContainer.downY =  (int)event.getY();
			break;
		case MotionEvent.ACTION_UP:
			adContainer.upX =  (int)event.getX();
			adContainer.upY = (int)event.getY();
			try{
				// After the first substitution the placeholders are gone, so later taps leave
				// actionUrl unchanged.
				if(adContainer.renderAd.actionUrl.contains("_PBMX_")){
					// For a press at (12,30) and a release at (14,31), _PBMX_, _PBMY_, _PBCX_ and
					// _PBCY_ become 12, 30, 14 and 31. The other three placeholders are replaced
					// only when _PBMX_ is present.
					adContainer.renderAd.actionUrl = adContainer.renderAd.actionUrl.replace("_PBMX_", String.valueOf(adContainer.downX)).replace("_PBMY_", String.valueOf(adContainer.downY))
							.replace("_PBCX_", String.valueOf(adContainer.upX)).replace("_PBCY_", String.valueOf(adContainer.upY));
				}
			}catch(Exception e){}
			break;
		default:
			break;
		}
		// Returning false leaves the event unconsumed, so the overlay's click listener still runs.
		return false;
    }

}
