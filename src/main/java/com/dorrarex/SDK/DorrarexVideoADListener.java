package com.dorrarex.SDK;

import java.util.Map;

/**
 * Video ad callbacks; the close map holds "playFinished" (Boolean).
 */
public interface DorrarexVideoADListener {

    void dorraRexHasPreloadAD(boolean isAdPlayable);

    void dorraRexVideoADWillShow(Map map);

    void dorraRexVideoADDidShow(Map map);

    void dorraRexVideoADClose(Map map);

    void dorraRexVideoADShowFail(Map map);

    void dorraRexVideoADAction(Map map);
}
