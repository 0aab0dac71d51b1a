/*
 * Shows one row per action in a WorkoutVo's data list: the exercise name, its seconds or
 * repetition count, and an animated demonstration in an ActionPlayView. Names come from the
 * exercise map and animation frames from the frames map, both keyed by the action id. Every holder
 * created is kept in holders, and every play view in players. This lets pauseAll, resumeAll and
 * releaseAll drive all animations at once, whether or not their rows are on screen. releaseAll
 * empties both lists, so after it only newly created holders are tracked.
 */
package app.daily.ui;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.kaixin.zouzou.R;
import com.peppa.widget.ActionPlayView;
import com.cylalor.workouthelper.vo.ActionFrames;
import com.cylalor.workouthelper.vo.ActionListVo;
import com.cylalor.workouthelper.vo.WorkoutVo;

import app.actionplayer.ActionPlayer;
import app.actionplayer.LegacyActionPlayer;
import app.actionplayer.LottieActionPlayer;
import config.ThrottledClickListener;
import config.FeatureFlags;
import exercise.ExerciseVo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class WorkoutInstructionAdapter extends RecyclerView.Adapter<WorkoutInstructionAdapter.ActionHolder> {
    private WorkoutVo workout;
    /**
     * Filled by onCreateViewHolder and emptied only by releaseAll.
     */
    public ArrayList<WorkoutInstructionAdapter.ActionHolder> holders = new ArrayList();
    private WorkoutInstructionAdapter.OnItemClickListener itemClickListener;
    /**
     * Filled by each ActionHolder constructor, one play view per created holder.
     */
    private ArrayList<ActionPlayView> players = new ArrayList();

    private void detachParent(View itemView) {
        // 清空父布局中的所有子视图
        if (itemView != null && itemView.getParent() != null) {
            // This removes every child of the item view's parent, not only the item view. Any
            // exception is printed and swallowed, so releaseAll goes on to the next holder.
            try {
                ((ViewGroup) itemView.getParent()).removeAllViews();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public WorkoutInstructionAdapter(WorkoutVo workout) {
        this.workout = workout;
        // Stable ids let the RecyclerView match views to items across updates. Here the id is
        // simply the position.
        setHasStableIds(true);
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions, so after a data change each index keeps its id, whatever item now
        // sits there.
        return position;
    }

    @Override
    public void onBindViewHolder(WorkoutInstructionAdapter.ActionHolder holder, int position) {
        Map<Integer, ActionFrames> framesMap = workout.getActionFramesMap();
        Map<Integer, ExerciseVo> exMap = workout.getExerciseVoMap();
        ActionListVo actionListVo = workout.getDataList().get(position);

        // A missing frames map or list entry clears the row's text and pauses its animation.
        if (actionListVo == null || framesMap == null) {
            holder.nameView.setText("");
            holder.numView.setText("");
            holder.playView.pause();
            return;
        }
        // An action with no ExerciseVo gets empty text, but its animation can still play below if
        // frames exist for it.
        ExerciseVo exerciseVo = exMap.get(actionListVo.actionId);
        if (exerciseVo != null) {
            String exName =exerciseVo.name;
            holder.nameView.setText("" + exName);

            String number;
            // The unit decides the format. "s" means seconds, any other non-null unit means
            // repetitions, and a null unit falls back to the exercise's time-based flag. For
            // example, time 30 gives "30 s" or "x30".
            if (actionListVo.unit == null) {
                if (exerciseVo.isTimeBased()) {//为null，就按照配置来
                    number = actionListVo.time + " s";
                } else {
                    number = "x" + actionListVo.time;
                }
            } else {//不为null直接读取
                if (TextUtils.equals("s", actionListVo.unit)) {
                    number = actionListVo.time + " s";
                } else {
                    number = "x" + actionListVo.time;
                }
            }
            holder.numView.setText(number);
        }else {
            holder.nameView.setText("");
            holder.numView.setText("");
        }
        // Pausing when no frames exist stops a recycled holder from carrying on the animation of
        // the row it showed before.
        ActionFrames actionFrames = framesMap.get(actionListVo.actionId);
        ActionPlayView actionPlayView = holder.playView;
        if (actionFrames != null) {
            actionPlayView.play(actionFrames);
        } else {
            actionPlayView.pause();
        }
    }

    @Override
    public WorkoutInstructionAdapter.ActionHolder onCreateViewHolder(ViewGroup viewgroup, int viewType) {
        View view = LayoutInflater.from(viewgroup.getContext()).inflate(R.layout.item_workout_instruction, viewgroup, false);
        WorkoutInstructionAdapter.ActionHolder holder = new WorkoutInstructionAdapter.ActionHolder(view);
        // Tracking the holder here is what lets releaseAll detach it later.
        holders.add(holder);
        return holder;
    }

    /**
     * Pauses every tracked play view, on screen or not. resumeAll is its counterpart.
     */
    public void pauseAll() {
        if (players == null) {
            return;
        }
        for(ActionPlayView view : players) {
            if (view != null) {
                view.pause();
            }
        }
    }

    /**
     * Releases each play view, then detaches each holder's item view from its parent. Both lists
     * are then cleared, so a second call does nothing until new holders are created.
     */
    public void releaseAll() {
        if (players != null) {
            for(ActionPlayView view : players) {
                if (view != null) {
                    view.release();
                }
            }

            players.clear();
        }
        if (holders != null) {
            for (WorkoutInstructionAdapter.ActionHolder holder : holders) {
                detachParent(holder.itemView);
            }
            holders.clear();
        }
    }

    public void resumeAll() {
        if (players == null) {
            return;
        }
        for(ActionPlayView view : players) {
            if (view != null) {
                view.resume();
            }
        }
    }

    public void setWorkout(WorkoutVo workout) {
        this.workout = workout;
        // A full refresh rebinds every row against the new workout, with ids still based on
        // position.
        notifyDataSetChanged();
    }

    /**
     * The holders read this field at click time, so it can be set or replaced after they exist.
     */
    public void setItemClickListener(WorkoutInstructionAdapter.OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    public int getItemCount() {
        // A null workout or a null data list shows no rows.
        if (workout == null) {
            return 0;
        } else {
            List<ActionListVo> actionListVos = workout.getDataList();
            return actionListVos != null ? actionListVos.size() : 0;
        }
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    /**
     * Inner rather than static, so it can register its play view in players and read
     * itemClickListener.
     */
    class ActionHolder extends RecyclerView.ViewHolder {

        TextView nameView;
        ActionPlayView playView;
        TextView numView;

        public ActionHolder(View view) {
            super(view);
            nameView = view.findViewById(R.id.tv_action_name);
            numView = view.findViewById(R.id.tv_action_num);
            playView = view.findViewById(R.id.ins_action_play_view);
            ActionPlayer player;
            // The player kind is chosen once per holder, when it is created. Existing holders keep
            // their player if the flag later changes.
            if (FeatureFlags.isLottieMode()) {
                player = new LottieActionPlayer(view.getContext());
            } else {
                player = new LegacyActionPlayer(view.getContext());
            }
            playView.setPlayer(player);
            players.add(playView);
            view.setOnClickListener(new ThrottledClickListener() {
                @Override
                public void onThrottledClick(View view) {
                    // getAdapterPosition returns NO_POSITION, which is -1, when the holder has no
                    // current adapter position. Such clicks are dropped, as are clicks when no
                    // listener is set.
                    if (itemClickListener != null && getAdapterPosition() >= 0) {
                        itemClickListener.onItemClick(view, getAdapterPosition());
                    }

                }
            });
        }
    }
}
