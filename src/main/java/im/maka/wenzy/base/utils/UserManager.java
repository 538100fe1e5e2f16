package im.maka.wenzy.base.utils;

import com.maka.user.data.user.DefaultUserRepo;
import com.maka.user.data.user.LoginUser;

import io.reactivex.exceptions.Exceptions;
import io.reactivex.functions.Action;

public class UserManager {

    private static final UserManager INSTANCE = new UserManager();

    public static UserManager getInstance() {
        return INSTANCE;
    }

    public String getUid() {
        return DefaultUserRepo.getInstance().getLoginUid();
    }

    public String getToken() {
        LoginUser user = DefaultUserRepo.getInstance().getLoginUser();
        return user == null || user.getToken() == null ? "" : user.getToken();
    }

    /**
     * Forgets the logged-in user when clearUser is set, then runs onDone.
     */
    public static void logout(boolean clearUser, Action onDone) {
        if (clearUser) {
            DefaultUserRepo.getInstance().clear();
        }
        try {
            onDone.run();
        } catch (Exception e) {
            throw Exceptions.propagate(e);
        }
    }
}
