/*
 * Adapts the service-info switch lookup to a raw Rx Func1 for use in map steps. call casts its
 * input to String, so any other type throws ClassCastException.
 */
package com.quavatro.cyvozo.serviceinfo;

import com.quavatro.cyvozo.mechanism.user.UserManager;

import rx.functions.Func1;

/**
 * Maps a switch key to its Boolean state, using the login state at call time.
 */
class SwitchStateFunc implements Func1 {
   public Boolean checkSwitch(String key) {
      return Boolean.valueOf(ServiceInfoManager.getInstance().isSwitchOn(UserManager.getInstance().isLoggedIn(), key));
   }

   @Override
   public Object call(Object o) {
      return this.checkSwitch((String)o);
   }
}
