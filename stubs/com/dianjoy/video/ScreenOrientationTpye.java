// Stand-in for com.dianjoy.video.ScreenOrientationTpye (sic) of the Dianjoy (Dianview) SDK 1.3.0.
package com.dianjoy.video;

public enum ScreenOrientationTpye {
    AUTO
}
