/*
 * Filters GPS fixes for a workout and keeps its route, distance, speed and bearing.
 * updateWithLocation drops invalid fixes, caches ones worse than 40 m and, on the third in a row,
 * blends the fix with the most accurate cached one. Accepted fixes at least 500 ms after
 * lastLocation add distance to the total and the timer's segment, smooth the speed and may add a
 * route point via addPoint, which feeds the polyline and bounding rectangle. Distance, time and
 * altitude each keep a total plus four segments synced by updateSegment. getInstance gives the
 * shared instance; fromSnapshot replaces it.
 */
package app.util;

import android.content.Context;
import android.location.Location;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Deque;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import app.model.ActivityRecord;
import app.model.GeoPoint;
import app.model.GeoRect;
import app.model.TrainingRecord;
import app.model.WorkoutTimer;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

public class LocationFilter {
    /**
     * Empty array used only as the monitor when the shared instance is created, replaced or
     * cleared.
     */
    private static final byte[] LOCK = new byte[0];
    /**
     * Volatile so the unlocked first check in getInstance sees a fully built instance.
     */
    private static volatile LocationFilter instance;
    private static boolean debugEnabled;

    private TrainingRecord settings;
    private int state;
    private String label;
    private WorkoutTimer model;
    private int mode;
    /**
     * Origin for the next fix's distance, time difference and bearing; besides accepted fixes it
     * can be set to a cached fix by updateWithLocation or applyDummySpeed.
     */
    private Location lastLocation;
    /**
     * Copy of the newest fix for display, updated even when no route point is added.
     */
    private Location latestLocation;
    private float speed;
    private float bearing;
    private boolean ready;
    private ArrayList<GeoPoint> points;
    /**
     * Set whenever a fix or point arrives; read and cleared through consumeChanged.
     */
    private boolean changed;
    private Comparator<Location> timeComparator;
    /**
     * Built on the first getPolyline call; addPoint extends it only after that.
     */
    private PolylineOptions polyline;
    private GeoRect geoRect;
    private float totalTime;
    private float totalAltitude;
    private boolean moving;
    private float totalDistance;
    /**
     * Four splits indexed 0..3 for each measure; the matching totals are totalDistance, totalTime
     * and totalAltitude.
     */
    public float[] distSegments ;
    public float[] timeSegments ;
    public float[] altitudeSegments ;
    /**
     * While true, getSpeed reports dummySpeedValue; applyDummySpeed sets it and each valid fix in
     * updateWithLocation clears it.
     */
    private boolean usingDummySpeed;
    private float dummySpeedValue;
    private int dummyCount;
    /**
     * Copies of inaccurate fixes, newest at the head (push) and oldest at the tail.
     */
    private Deque<Location> locationCache;
    /**
     * Inaccurate fixes since the last accurate or tried one, clamped to the cache size.
     */
    private int dropCount;

    /**
     * A negative index counts from the end: with 3 items, -1 gives index 2 and -4 gives -1, which
     * returns null like any out-of-range index or an empty list.
     */
    public static<T> T elementAt(List<T> arraylist, int index)
    {
        int size = arraylist.size();
        if(size <= 0)
            return null;
        if(index < 0)
            index += size;
        if(index < 0 || index >= size)
            return null;
        else
            return arraylist.get(index);
    }

    public static boolean isDebugEnabled()
    {
        return (LocationFilter.debugEnabled);
    }

    public static MarkerOptions createIconMarkerOptions(Context context, int bitmapId)
    {
        MarkerOptions markeroptions = new MarkerOptions();
        // Flat, centred on its position and drawn above markers at the default z-index.
        markeroptions.flat(true).zIndex(1.5F).anchor(0.5F, 0.5F);
        markeroptions.icon(BitmapDescriptorFactory.fromBitmap(BitmapCache.getBitmapById(context, bitmapId)));
        return markeroptions;
    }

    public static void setDebugEnabled(boolean flag)
    {
        LocationFilter.debugEnabled = flag;
    }

    // Caches inaccurate fixes: -1 skips the fix, 1 retries with the cache, 0 means the fix is accurate
    private int cacheIfInaccurate(Location location, StringBuilder sb)
    {
        // A fix without accuracy reports 0 and is treated as accurate.
        if(location.getAccuracy() > 40F)
        {
            locationCache.push(new Location(location));
            int cacheSize = locationCache.size();
            sb.append(", cache ");
            sb.append(cacheSize);
            sb.append(", drop ");
            sb.append(dropCount);
            // Walks oldest to newest, removing fixes more than 40 s older than lastLocation and
            // stopping at the first inside that window; lastLocation must be set, which
            // updateWithLocation ensures before calling.
            for(Iterator<Location> iterator = locationCache.descendingIterator(); iterator.hasNext();)
            {
                Location temploc = iterator.next();
                if(lastLocation.getTime() - temploc.getTime() <= 40000L)
                    break;
                iterator.remove();
            }

            dropCount++;
            int keptSize = locationCache.size();
            // If pruning left fewer entries than the count, e.g. cache 1 with dropCount 2, the
            // count drops to 1.
            if(dropCount > keptSize)
            {
                dropCount = keptSize;
                sb.append(", new cache ");
                sb.append(keptSize);
            }
            // Three inaccurate fixes in a row with none pruned: dropCount goes 1 and 2 (skip),
            // then 3, which resets it and returns 1.
            if(dropCount < 3)
            {
                sb.append(", skip");
                return -1;
            } else
            {
                dropCount = 0;
                sb.append(", try");
                return 1;
            }
        } else
        {
            // An accurate fix also resets dummyCount, ending any dummy speed run in
            // applyDummySpeed.
            locationCache.clear();
            dropCount = 0;
            dummyCount = 0;
            return 0;
        }
    }

    // An index outside 0..3 spreads the change of the total over the segments in order
    private static float updateSegment(float[] segments, int index, float total, float value)
    {
        float result = total;
        try
        {
            // Here value is the new total and rest starts as its change. Segments {5,3,0,0}, total
            // 8, value 6: rest -2 plus 5 gives 3, so segment 0 becomes 3. Value 10 instead adds
            // the +2 to segment 0. If a drop exceeds all segments, all become 0 and value is still
            // returned.
            if(index < 0 || index > 3)
            {
                result = value;
                float rest = value - total;
                for(int j = 0; j < 4; j++)
                {
                    rest += segments[j];
                    if(rest >= 0.0F)
                    {
                        segments[j] = rest;
                        return value;
                    }
                    segments[j] = 0.0F;
                }

            } else
            {
                // Sets one segment and recomputes the total as the sum of all four.
                segments[index] = value;
                result = 0.0F;
                for(int j = 0; j < segments.length; j++)
                    result += segments[j];
            }
        }
        catch(IndexOutOfBoundsException indexoutofboundsexception)
        {
            indexoutofboundsexception.printStackTrace();
        }
        return result;
    }

    /**
     * Returns the distance from lastLocation and fills in the speed from distance over timeDiff
     * when the fix has none or reports zero or less; the text appended to sb marks which case
     * applied.
     */
    private float adjustSpeed(Location currentLocation, long timeDiff, StringBuilder sb)
    {
        float distance = GeoUtils2.distanceBetween(lastLocation, currentLocation);
        float calculatedSpeed = GeoUtils2.speedOf(distance, timeDiff);

        if(!currentLocation.hasSpeed())
        {
            sb.append(", - -> ");
            sb.append(calculatedSpeed);
            currentLocation.setSpeed(calculatedSpeed);
        } else
        if(!(currentLocation.getSpeed() <= 0.0F))
        {
            sb.append(", ?-> ");
            sb.append(calculatedSpeed);
        } else
        {
            sb.append(", 0 -> ");
            sb.append(calculatedSpeed);
            currentLocation.setSpeed(calculatedSpeed);
        }
        return distance;
    }

    public static void reset()
    {
        synchronized (LOCK)
        {
            instance = null;
        }
    }

    /**
     * Replaces the shared instance with one rebuilt from a record. Route points are replayed
     * through addPoint with no Location, so latestLocation and bearing stay unset; totals, flags
     * and the record's split arrays themselves are then assigned as below.
     */
    public static  LocationFilter fromSnapshot(ActivityRecord activityrecord)
    {
        LocationFilter result;
        synchronized (LOCK)
        {
            instance = new LocationFilter();
            List<GeoPoint> points = activityrecord.route;
            if(points != null)
            {
                GeoPoint temppoint;
                for(Iterator<GeoPoint>  iterator = points.iterator(); iterator.hasNext(); instance.addPoint(temppoint, null)){
                    temppoint = iterator.next();
                }
            }
            instance.totalDistance = activityrecord.dist;
            instance.totalAltitude = activityrecord.time;
            instance.totalTime = activityrecord.kCal;
            instance.label = activityrecord.note;
            instance.moving = activityrecord.done;
            instance.mode = activityrecord.stepCount;
            instance.ready = activityrecord.hasSplits;
            if(activityrecord.distSplits != null)
                instance.distSegments = activityrecord.distSplits;
            if(activityrecord.timeSplits != null)
                instance.altitudeSegments = activityrecord.timeSplits;
            if(activityrecord.kCalSplits != null)
                instance.timeSegments = activityrecord.kCalSplits;
            result = instance;
        }

        return result;
    }

    /**
     * Index -1 or any value outside 0..3 selects the total, as getTotalDistance uses.
     */
    private float segmentOrDefault(float[] afloat, int segmentIndex, float defaultValue)
    {
        if(segmentIndex < 0 || segmentIndex > 3)
            return defaultValue;
        else
            return afloat[segmentIndex];
    }

    /**
     * Checks once without the lock and again inside it, so only the first concurrent callers pay
     * for locking.
     */
    public static LocationFilter getInstance()
    {
        if(instance == null)
        {
            byte abyte[] = LOCK;
            synchronized (abyte)
            {
                if(instance == null)
                    instance = new LocationFilter();
            }
        }
        return instance;
    }

    private void addToPath(GeoPoint geopoint)
    {
        // The first point sets a zero-size rectangle; each later point grows it to include itself.
        if(geoRect == null)
        {
            geoRect = new GeoRect();
            geoRect.setToPoint(geopoint.longitude, geopoint.latitude);
            return;
        } else
        {
            geoRect.expandToInclude(geopoint.longitude, geopoint.latitude);
            return;
        }
    }

    /**
     * Returns null when the index is out of range or the element is neither a GeoPoint nor a
     * LatLng.
     */
    public static <T> MarkerOptions createMarkerAt(Context context, List<T> arraylist, int index, int bitmapId)
    {
        T t = elementAt(arraylist, index);
        if(t != null)
        {
            MarkerOptions markeroptions = createIconMarkerOptions(context, bitmapId);
            if((t instanceof GeoPoint))
            {
                GeoPoint geopoint = (GeoPoint)t;
                markeroptions.position(new LatLng(geopoint.latitude, geopoint.longitude));
                return markeroptions;
            }
            if((t instanceof LatLng))
            {
                markeroptions.position((LatLng)t);
                return markeroptions;
            }
        }
        return null;
    }

    public ActivityRecord toSnapshot()
    {
        // Argument order mirrors fromSnapshot: totalAltitude, truncated to int, goes where it
        // reads time, and timeSegments where it reads kCalSplits.
        return ActivityRecord.create(totalDistance, (int)totalAltitude, totalTime, distSegments, altitudeSegments, timeSegments, label, state, moving, mode, points);
    }

    /**
     * Returns the flag and clears it only when asked, so a peek with false leaves it set.
     */
    public synchronized boolean consumeChanged(boolean flag)
    {
        boolean flag1 = changed;
        if(flag)
            changed = false;
        return flag1;
    }

    public boolean isReady()
    {
        return ready;
    }

    public void setTotalDistance(int segment, float value)
    {
        // Segment 0..3 sets that split and the total becomes their sum; any other segment sets the
        // total and spreads the change over the splits.
        totalDistance = updateSegment(distSegments, segment, totalDistance, value);
    }

    public void setMoving(boolean flag)
    {
        moving = flag;
    }

    public void setState(int state)
    {
        this.state = state;
    }

    public void setTimeSegment(int segment, float value)
    {
        totalTime = updateSegment(timeSegments, segment, totalTime, value);
    }

    public void setLabel(String s)
    {
        label = s;
    }

    public void setLatestLocation(Location location)
    {
        if(location == null)
            return;
        // Copies the fix, so later changes to the caller's Location do not alter latestLocation.
        Location latest = latestLocation;
        if(latest == null)
            latestLocation = new Location(location);
        else
            latest.set(location);

        changed = true;
    }

    public void setSettings(TrainingRecord activitysettings)
    {
        settings = activitysettings;
    }

    public void setModel(WorkoutTimer workouttimer)
    {
        model = workouttimer;
    }

    public void setMode(int mode)
    {
        this.mode = mode;
    }

    public void setAltitudeSegment(int segment, float value)
    {
        totalAltitude = updateSegment(altitudeSegments, segment, totalAltitude, value);
    }

    /**
     * Takes the bearing from the fix when it has one and stores it on the point too; a null
     * location, as in fromSnapshot, adds the point only.
     */
    public synchronized void addPoint(GeoPoint geopoint, Location location)
    {

        if(location != null)
        {
            setLatestLocation(location);
            if(location.hasBearing())
            {
                bearing = location.getBearing();
                geopoint.bearing = bearing;
            }
        }
        points.add(geopoint);
        PolylineOptions polylineoptions = polyline;
        if(polylineoptions != null)
            polylineoptions.add(new LatLng(geopoint.latitude, geopoint.longitude));

        addToPath(geopoint);
        changed = true;
    }

    /**
     * Returns -1 when an inaccurate fix is skipped, 1 when a fix at least 500 ms after
     * lastLocation is applied, and 0 otherwise. The first valid fix is kept by reference as
     * lastLocation and only seeds the state.
     */
    public synchronized int updateWithLocation(Location location, boolean shouldAddPoint, StringBuilder sb) {
        boolean useAveragedLocation;
        boolean shouldAdd = false;
        float distanceDelta = 0.0f;

        if (!GeoUtils2.isValidFix(location)) {
            sb.append(", D");
            return 0;
        }
        usingDummySpeed = false;
        if (this.lastLocation == null) {
            sb.append(", FR");
            setLatestLocation(location);
            this.lastLocation = location;
            return 0;
        }

        int aggregationLevel = 0;
        Location aggregate = null;
        // Fixes worse than 40 m go into the cache before any distance work; on -1 nothing else
        // changes.
        int cacheAction = cacheIfInaccurate(location, sb);
        if (cacheAction < 0) return cacheAction;
        if (cacheAction > 0) {
            // Fall back to the most accurate cached fix and blend it with the current one by accuracy
            aggregate = this.locationCache.peek();
            for (Location cached : locationCache) {
                // Stops at the entry equal to lastLocation, so aggregationLevel counts the cached
                // fixes newer than it, the current fix's copy included.
                if (this.lastLocation.getTime() == cached.getTime() && this.lastLocation.getLatitude() == cached.getLatitude() && this.lastLocation.getLongitude() == cached.getLongitude()) break;
                aggregationLevel++;
                if (cached.hasAccuracy() && aggregate.hasAccuracy() && cached.getAccuracy() < aggregate.getAccuracy())
                    aggregate = cached;
            }
            if (aggregate.hasAccuracy() && location.hasAccuracy()) {
                float oldAccuracy = aggregate.getAccuracy();
                // Aggregate accuracy 20, current 60: weight 20/80 = 0.25, so the result is 0.25 of
                // the current fix plus 0.75 of the aggregate, leaning toward the more accurate
                // one.
                float weight = oldAccuracy / (oldAccuracy + location.getAccuracy());
                Location newLoc = new Location(location);
                newLoc.setLatitude((newLoc.getLatitude() * weight) + ((1.0f - weight) * aggregate.getLatitude()));
                newLoc.setLongitude((newLoc.getLongitude() * weight) + ((1.0f - weight) * aggregate.getLongitude()));
                sb.append(String.format(Locale.getDefault(), ", to (%.4f, %.4f)", CoordUtils.fractionPart(newLoc.getLatitude()), CoordUtils.fractionPart(newLoc.getLongitude())));
                location = newLoc;
                useAveragedLocation = true;
            } else {
                // Without accuracy on both, the fix stays unblended, but the flag still moves
                // lastLocation to the aggregate below.
                useAveragedLocation = true;
            }
            sb.append(", ").append(aggregationLevel).append(" AL");
        } else {
            useAveragedLocation = false;
        }

        sb.append(", ? ").append(shouldAddPoint ? 1 : 0);
        long timeDiff = location.getTime() - this.lastLocation.getTime();
        sb.append(", dt ").append(timeDiff / 1000);

        // A gap of 3000 ms logs dt 3 and is processed; gaps from 0 to 499 ms fall through to
        // return 0 with lastLocation unchanged, so the next fix is measured from the same origin.
        if (timeDiff >= 500) {
            float deltaDistance = adjustSpeed(location, timeDiff, sb);
            // A point is added only when the caller asked and the fix actually moved.
            if (deltaDistance != 0.0f) shouldAdd = shouldAddPoint;
            if (!location.hasBearing()) location.setBearing(this.lastLocation.bearingTo(location));

            int typeIndex;
            // A non-negative type index from the timer (type 3 past the last segment when the walk
            // goes on, as the service files time) also adds the distance to that segment; the
            // distance always goes into the total.
            if (this.model != null && (typeIndex = this.model.getTypeOrEnd(this.model.getCurrentIndex())) >= 0) {
                this.distSegments[typeIndex] = this.distSegments[typeIndex] + deltaDistance;
            }
            this.totalDistance += deltaDistance;
            // A zero on either side restarts the average; otherwise old 2.0 and new 3.0 give 0.2 +
            // 2.7 = 2.9.
            if (location.getSpeed() == 0.0f || this.speed == 0.0f) {
                this.speed = location.getSpeed();
            } else {
                this.speed = (this.speed * 0.1f) + (location.getSpeed() * 0.9f);
                sb.append(", BS -> ").append(this.speed);
            }

            // The distance runs from the last accepted fix; after an averaged fix, lastLocation
            // then moves to the aggregate chosen from the cache, not the blended fix.
            if (!useAveragedLocation) {
                this.lastLocation = location;
            } else {
                this.lastLocation = aggregate;
            }

            if (shouldAdd) {
                GeoPoint newPoint = new GeoPoint(location.getLatitude(), location.getLongitude());
                addPoint(newPoint, location);
            } else {
                setLatestLocation(location);
            }
            return 1;
        }

        // A fix older than lastLocation still adds straight-line distance and takes its reported
        // speed, and the cache is emptied.
        if (timeDiff < 0) {
            distanceDelta = this.lastLocation.distanceTo(location);
            this.totalDistance += distanceDelta;
            if (!location.hasBearing()) location.setBearing(this.lastLocation.bearingTo(location));
            this.speed = location.getSpeed();
            if (!useAveragedLocation) {
                this.lastLocation = location;
            } else {
                this.lastLocation = aggregate;
            }
            this.locationCache.clear();
            if (shouldAddPoint) {
                GeoPoint newPoint = new GeoPoint(location.getLatitude(), location.getLongitude());
                addPoint(newPoint, location);
            } else {
                setLatestLocation(location);
            }
        }
        return 0;
    }

    /**
     * Called between fixes to keep a speed while fixes are cached. It finds the most accurate
     * cached fix newer than lastLocation; if there is none, the head equals lastLocation and the
     * speed is jittered.
     */
    public void applyDummySpeed(StringBuilder sb)
    {
        if(lastLocation != null && locationCache.size() != 0)
        {
            usingDummySpeed = true;
            Location temploc = locationCache.peek();
            int cachedCount = 0;
            for(Iterator<Location> iterator = locationCache.iterator(); iterator.hasNext(); )
            {
                Location temploc1 = iterator.next();
                if((temploc1.getLatitude() == lastLocation.getLatitude()) && (temploc1.getLongitude() == lastLocation.getLongitude()) && (temploc1.getTime() == lastLocation.getTime()))
                    break;
                cachedCount++;
                if(temploc.getAccuracy() > temploc1.getAccuracy())
                    temploc = temploc1;
            }
            if((temploc.getLatitude() == lastLocation.getLatitude()) && (temploc.getLongitude() == lastLocation.getLongitude()) && (temploc.getTime() == lastLocation.getTime()))
            {
                Random random = new Random();
                // frand lies in [-0.5, 0.5), so the speed moves by under 0.5%: speed 2.0 with
                // frand 0.3 gives 2.006.
                float frand =(random.nextFloat() - .5F);
                dummySpeedValue = speed + .01F * speed * frand;
                dummyCount++;
                sb.append(",random ");
                sb.append(dummyCount);
                sb.append(", dummy speed ");
                sb.append(dummySpeedValue);
                // After four jittered calls in a row the cached fix's speed is taken and the cache
                // cleared.
                if(dummyCount > 3)
                {
                    speed = temploc.getSpeed();
                    locationCache.clear();
                    dummyCount = 0;
                }
            } else
            {
                // Speed is computed on a copy from lastLocation to the best cached fix, which then
                // becomes lastLocation.
                long timeDiff = temploc.getTime() - lastLocation.getTime();
                Location temploc2 = new Location(temploc);
                adjustSpeed(temploc2, timeDiff, sb);
                dummySpeedValue = temploc2.getSpeed();
                lastLocation = temploc;
                sb.append(", ");
                sb.append(cachedCount);
                sb.append(" as last");
                sb.append(", dummy speed ");
                sb.append(dummySpeedValue);
            }
            return;
        } else
        {
            usingDummySpeed = false;
            return;
        }
    }

    public float getTotalDistance()
    {
        return getDistance(-1);
    }

    public float getDistance(int segment)
    {
        return segmentOrDefault(distSegments, segment, totalDistance);
    }

    public int getState()
    {
        return state;
    }

    public float getTimeSegment(int segment)
    {
        return segmentOrDefault(timeSegments, segment, totalTime);
    }

    /**
     * Returns the internal list itself, not a copy.
     */
    public List<GeoPoint> getPoints()
    {
        return (List<GeoPoint>)points;
    }

    public GeoPoint getPoint(int segment)
    {
        return elementAt(points, segment);
    }

    public MarkerOptions createMarker(Context context, int segment, int flag)
    {
        return createMarkerAt(context, points, segment, flag);
    }

    public String getLabel()
    {
        return label;
    }

    public float getBearing()
    {
        return bearing;
    }

    public Location getLatestLocation()
    {
        return latestLocation;
    }

    public TrainingRecord getSettings()
    {
        return settings;
    }

    /**
     * Built from all current points on first call; addPoint keeps it in step afterwards.
     */
    public synchronized PolylineOptions getPolyline()
    {
        if(polyline == null)
        {
            polyline = new PolylineOptions();
            PolylineOptions polylineoptions = polyline;
            Iterator<GeoPoint> iterator = points.iterator();
            while(iterator.hasNext()) 
            {
                GeoPoint geopoint = iterator.next();
                polylineoptions.add(new LatLng(geopoint.latitude, geopoint.longitude));
            }
        }
        return polyline;
    }

    public GeoRect getPathBuilder()
    {
        return geoRect;
    }

    public WorkoutTimer getModel()
    {
        return model;
    }

    public float getSpeed()
    {
        if(usingDummySpeed)
            return dummySpeedValue;
        else
            return speed;
    }

    public int getMode()
    {
        return mode;
    }

    public float getAltitudeSegment(int altitudeSegment)
    {
        return segmentOrDefault(altitudeSegments, altitudeSegment, totalAltitude);
    }

    /**
     * Split arrays have four slots to match the 0..3 segment indices used by updateSegment and
     * segmentOrDefault.
     */
    public LocationFilter()
    {
        usingDummySpeed = false;
        dummySpeedValue = 0.0F;
        dummyCount = 0;
        locationCache = new ArrayDeque<Location>();
        dropCount = 0;
        lastLocation = null;
        latestLocation = null;
        ready = true;
        points = new ArrayList<GeoPoint>();
        changed = false;
        timeComparator = new Comparator<Location>() {
            @Override
            public int compare(Location location, Location location1)
            {
                return (int)(location.getTime() - location1.getTime());
            }

        };
        polyline = null;
        distSegments = new float[4];
        timeSegments = new float[4];
        altitudeSegments = new float[4];
    }
}
