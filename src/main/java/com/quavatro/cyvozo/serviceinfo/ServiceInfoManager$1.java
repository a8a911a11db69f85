package com.quavatro.cyvozo.serviceinfo;

import com.quavatro.cyvozo.mechanism.user.UserManager;

import rx.b.g;

/**
 * Maps a switch key to its Boolean state, using the login state at call time.
 */
class ServiceInfoManager$1 implements g {
   public Boolean checkSwitch(String key) {
      return Boolean.valueOf(ServiceInfoManager.getInstance().isSwitchOn(UserManager.getInstance().isLoggedIn(), key));
   }

   @Override
   public Object call(Object o) {
      return this.checkSwitch((String)o);
   }
}
