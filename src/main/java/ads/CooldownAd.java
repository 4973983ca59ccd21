/*
 * Adds time gates to the base controller: loading and showing are refused until their own cooldown
 * has passed since lastAttemptTime and the global cooldown has passed since any ad was last shown,
 * and closing an ad restores the sound.
 */
package ads;

public abstract class CooldownAd extends BaseAdController {
    protected long lastAttemptTime = 0;
    protected long loadCooldown;
    protected long showCooldown;
    protected long globalCooldown;
    protected String adUnitId;

    protected boolean canShowAd(Object ad){
        if(!isReady())return false;
        if(disabled)return false;
        // Both cooldowns are measured from lastAttemptTime, which is set only in the constructor.
        if(System.currentTimeMillis()-lastAttemptTime<showCooldown) return false;
        // Example: with globalCooldown 30000 and an ad shown 10 s ago, 10000 < 30000, so this
        // returns false.
        if(System.currentTimeMillis()- lastAdShownTime <globalCooldown) return false;
        return ad!=null;

    }

    protected boolean canLoadAd(){
        if(!isReady())return false;
        if(disabled)return false;
        if(System.currentTimeMillis()-lastAttemptTime<loadCooldown) return false;
        if(System.currentTimeMillis()- lastAdShownTime <globalCooldown) return false;
        return true;
    }


    public void onAdClosed() {
        this.restoreMute();
    }
}
