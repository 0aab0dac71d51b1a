package app.viewmodel;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import app.model.SessionState;
import app.model.WeekStats;

/**
 * Holds what the Today page shows: today's dashboard (steps, calories, distance, time, goal)
 * and the week summary. TodayFragment writes both and observes them.
 */
public class TodayViewModel extends ViewModel {
    private final MutableLiveData<SessionState> dashboard = new MutableLiveData<>();
    private final MutableLiveData<WeekStats> week = new MutableLiveData<>();

    public MutableLiveData<SessionState> dashboardData() {
        return dashboard;
    }

    public MutableLiveData<WeekStats> weekData() {
        return week;
    }
}
