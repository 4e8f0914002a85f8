package com.tbruyelle.rxpermissions2;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;

/**
 * Stand-in for the RxPermissions library, which no package registry serves: asks Android for the
 * permissions not yet granted, through a fragment without a view added to the activity, and emits
 * each permission's answer in the order asked.
 */
public class RxPermissions {
    private static final String TAG = "RxPermissions";
    private final Activity activity;

    public RxPermissions(Activity activity) {
        this.activity = activity;
    }

    public boolean isGranted(String permission) {
        return activity.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    public Observable<Permission> requestEach(final String... permissions) {
        return Observable.create(emitter -> {
            List<String> missing = new ArrayList<>();
            for (String p : permissions) {
                if (!isGranted(p)) {
                    missing.add(p);
                }
            }
            if (missing.isEmpty()) {
                emit(emitter, permissions, null, null);
                return;
            }
            fragment().request(missing.toArray(new String[0]), (asked, results) -> emit(emitter, permissions, asked, results));
        });
    }

    private void emit(ObservableEmitter<Permission> emitter, String[] permissions, String[] asked, int[] results) {
        for (String p : permissions) {
            boolean granted = isGranted(p);
            for (int i = 0; asked != null && i < asked.length; i++) {
                if (asked[i].equals(p)) {
                    granted = results[i] == PackageManager.PERMISSION_GRANTED;
                }
            }
            emitter.onNext(new Permission(p, granted, !granted && activity.shouldShowRequestPermissionRationale(p)));
        }
        emitter.onComplete();
    }

    private RequestFragment fragment() {
        FragmentManager fm = activity.getFragmentManager();
        RequestFragment fragment = (RequestFragment) fm.findFragmentByTag(TAG);
        if (fragment == null) {
            fragment = new RequestFragment();
            fm.beginTransaction().add(fragment, TAG).commitAllowingStateLoss();
            fm.executePendingTransactions();
        }
        return fragment;
    }

    interface Answer {
        void onAnswer(String[] permissions, int[] results);
    }

    /**
     * Asks for the permissions and hands on Android's answer.
     */
    public static class RequestFragment extends Fragment {
        private static final int REQUEST_CODE = 42;
        private Answer answer;

        /**
         * Only one answer is held, so a second request made before Android replies replaces the
         * first, whose observable then never completes. The RxPermissions library instead keeps a
         * subject for each permission and hands the result to every request waiting on it.
         */
        void request(String[] permissions, Answer answer) {
            this.answer = answer;
            requestPermissions(permissions, REQUEST_CODE);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            if (requestCode == REQUEST_CODE && answer != null) {
                Answer a = answer;
                answer = null;
                a.onAnswer(permissions, grantResults);
            }
        }
    }
}
