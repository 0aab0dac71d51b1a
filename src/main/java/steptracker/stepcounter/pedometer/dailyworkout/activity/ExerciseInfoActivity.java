/*
 * Shows details of one workout action by hosting ExerciseInfoFragment. onCreate reads the
 * serialized workout and action from the intent and finishes early when either is missing. Only
 * then does it build the fragment with both as arguments and hand it to a transaction for
 * fl_content. The navigation bar color follows the shared BaseExerciseActivity.info source type.
 */
package steptracker.stepcounter.pedometer.dailyworkout.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;

import com.kaixin.zouzou.R;
import com.tencent.shadow.core.runtime.ShadowActivity;
import com.cylalor.workouthelper.vo.ActionListVo;
import com.cylalor.workouthelper.vo.WorkoutVo;

import app.exercise.BaseExerciseActivity;
import app.rest.WorkoutActionFragment;
import app.util.ViewHelper;

public class ExerciseInfoActivity extends ShadowActivity {

    private ActionListVo actionData;
    private WorkoutVo workoutData;
    private WorkoutActionFragment infoFragment;

    /**
     * Finishes and returns false when the intent or either extra is absent; launch puts both
     * extras under these same keys.
     */
    private boolean readIntentData() {
        Intent intent = getIntent();
        if (intent == null) {
            finish();
            return false;
        }
        actionData = (ActionListVo) intent.getSerializableExtra("action_data");
        workoutData = (WorkoutVo) intent.getSerializableExtra("workout_data");
        if (workoutData == null || actionData == null) {
            finish();
            return false;
        }
        return true;
    }

    public static void launch(ShadowActivity activity, WorkoutVo workoutVo, ActionListVo actionListVo) {
        Intent destIntent = new Intent(activity, ExerciseInfoActivity.class);
        destIntent.putExtra("workout_data", workoutVo);
        destIntent.putExtra("action_data", actionListVo);
        activity.startActivity(destIntent);
    }

    public void showInfoFragment() {
        if (actionData != null && workoutData != null) {
            Log.i("ExerciseInfo- ", "actionListVo != null && workoutVo != null: ");
            infoFragment = new WorkoutActionFragment();
            Bundle args = new Bundle();
            args.putSerializable("action_data", actionData);
            args.putSerializable("workout_data", workoutData);
            // The fragment receives both objects through M1, under the same keys the intent used.
            infoFragment.setArguments(args);
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.fl_content, infoFragment);
            transaction.commitAllowingStateLoss();
        }
        ViewHelper.setTransparentStatusBar(this);
        // adjustPlayerSize is posted to the main looper, so it runs after onCreate returns.
        // showInfoFragment is called here only after readIntentData confirmed both objects, so
        // infoFragment is set by then.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                infoFragment.adjustPlayerSize();
            }
        });
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exercise_info);
        if (readIntentData()) {
            showInfoFragment();
        }
        // The navigation bar color is applied even when the activity has already finished for
        // missing data.
        ViewHelper.applyNavigationBarColorIfSupported(
                this,
                "type_from_daily".equals(BaseExerciseActivity.info.getFromType()) ? R.color.blue_1a5cab : R.color.dark_16131c);
    }
}
