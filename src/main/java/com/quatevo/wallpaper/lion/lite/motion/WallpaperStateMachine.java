/*
 * Drives the wallpaper motion point through a fixed set of state objects, each created once and
 * reused. tick stores the caller's time and updates the current state. When that returns true,
 * transitionTo enters the state its getNext gives, runs onEnter and notifies listeners. States
 * read time, settings and the shared point back through the machine, and configure restarts the
 * cycle at RotateState when key settings change.
 */
package com.quatevo.wallpaper.lion.lite.motion;

import android.os.SystemClock;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;

public class WallpaperStateMachine {

	/**
	 * Built from the constructor argument, then mutated in place by the states; getMotion hands
	 * out this same object.
	 */
	private com.quatevo.leengl.geom.Point motion;
	private WallpaperState current;
	/**
	 * Machine-level marker, separate from each state's own next; RotateState and
	 * ScheduledChangeState read it on entry and reset it to idle.
	 */
	private WallpaperState next;

	/**
	 * Weak, so a collected callback just ends notifications.
	 */
	private WeakReference callback;
	/**
	 * Holds WeakReferences to StateListener; cleared entries are skipped, never removed.
	 */
	private ArrayList listeners;

	private IdleState idleState = new IdleState(this);
	private RotateState rotateState = new RotateState(this);
	private SettleState settleState = new SettleState(this);
	private SlowDropState slowDropState = new SlowDropState(this);
	private RandomSwayState randomSwayState = new RandomSwayState(this);
	private PauseState pauseState = new PauseState(this);
	private RiseState riseState = new RiseState(this);
	private FastDropState fastDropState = new FastDropState(this);
	private LongPauseState longPauseState = new LongPauseState(this);
	private DriftState driftState = new DriftState(this);
	private ShortPauseState shortPauseState = new ShortPauseState(this);
	private SlowRiseState slowRiseState = new SlowRiseState(this);
	private IdleState spareState = new IdleState(this);
	private ScheduledChangeState scheduledChangeState = new ScheduledChangeState(this);
	private SoftRiseState softRiseState = new SoftRiseState(this);
	private QuickSettleState quickSettleState = new QuickSettleState(this);
	private BounceState bounceState = new BounceState(this);

	private boolean active = true;
	private boolean allNight = false;
	private String mode = "often";
	private boolean keepAlive = true;
	private boolean allowChanges = true;
	/**
	 * Milliseconds from the latest tick, starting at uptime at construction; states compute
	 * elapsed time from it.
	 */
	private long timestamp;
	private boolean preview;

	public WallpaperStateMachine(com.quatevo.leengl.geom.Point motion, boolean preview) {
		listeners = new ArrayList();
		this.next = getIdleState();
		this.timestamp = SystemClock.uptimeMillis();
		this.motion = new com.quatevo.leengl.geom.Point(motion);
		// RotateState becomes current without its onEnter running, so its times keep their field
		// values until it is entered through transitionTo.
		this.current = getRotateState();
		this.preview = preview;
	}

	private void notifyStateChanged(WallpaperState prev, WallpaperState next) {
		Iterator iterator = listeners.iterator();
		// The inner loop skips null entries; the outer one calls each listener whose reference is
		// still live.
		do {
			WeakReference ref;
			do {
				if (!iterator.hasNext()) {
					return;
				}
				ref = (WeakReference) iterator.next();
			} while (ref == null);
			StateListener listener = (StateListener) ref.get();
			if (listener != null) {
				listener.onStateChanged(prev, next);
			}
		} while (true);
	}

	private void notifyStateExited(WallpaperState prev) {
		Iterator iterator = listeners.iterator();
		do {
			WeakReference ref;
			do {
				if (!iterator.hasNext()) {
					return;
				}
				ref = (WeakReference) iterator.next();
			} while (ref == null);
			StateListener listener = (StateListener) ref.get();
			if (listener != null) {
				// to is the current state, which after transitionTo is the one just entered.
				listener.onStateExited(prev, current);
			}
		} while (true);
	}

	private void transitionTo(WallpaperState next) {
		WallpaperState prev = current;
		// current is switched before onEnter, so the entered state sees itself as current, and
		// listeners hear of it only after onEnter has set its fields and next.
		current = next;
		current.onEnter();
		if (current.isContinuous()) {
			// For continuous states, listeners get the state that will follow, not the one
			// entered.
			notifyStateChanged(prev, current.getNext());
		}
		notifyStateExited(prev);
	}

	/**
	 * No-op when no callback is set or its target has been collected.
	 */
	protected void notifyFinished() {
		if (callback == null) {
			return;
		}
		StateCallback stateCallback = (StateCallback) callback.get();
		if (stateCallback == null) {
			return;
		}
		stateCallback.onFinished();
	}

	/**
	 * At most one transition per tick; a new state's first update happens on the next tick.
	 */
	public void tick(long time) {
		timestamp = time;
		if (current.update()) {
			transitionTo(current.getNext());
		}
	}

	protected void setNext(WallpaperState state) {
		next = state;
	}

	public void setCallback(StateCallback callback) {
		this.callback = new WeakReference(callback);
	}

	public void addListener(StateListener stateListener) {
		listeners.add(new WeakReference(stateListener));
	}

	public void configure(boolean active, boolean allNight, String mode, boolean alive, boolean allowChanges) {
		boolean activeChanged = this.active != active;
		boolean allNightChanged = this.allNight != allNight;
		boolean modeChanged = !this.mode.equals(mode);
		this.active = active;
		this.allNight = allNight;
		this.mode = mode;
		this.keepAlive = alive;
		this.allowChanges = allowChanges;
		// With changes disallowed, x is recentred and RotateState never starts a bounce.
		if (!allowsChange()) {
			getMotion().x = 0f;
		}
		// any settings change restarts the cycle from the top position
		if (activeChanged || allNightChanged || modeChanged) {
			// An idle marker gives RotateState.onEnter no extra delay; e.g. active, often mode at
			// time T yields nextChangeTime T + 1,800,000.
			setNext(getIdleState());
			transitionTo(getRotateState());
			// y is set after onEnter, matching the rise states' top height.
			getMotion().y = isPreview() ? 0.75f : -0.4f;
		}
	}

	public void release() {
		listeners.clear();
		listeners = null;
		if (callback != null) {
			callback.clear();
			callback = null;
		}
	}


	protected boolean isActive() {
		return active;
	}

	protected boolean isAllNight() {
		return allNight;
	}

	protected String getMode() {
		return mode;
	}

	protected boolean allowsChange() {
		return allowChanges;
	}

	protected boolean isPreview() {
		return preview;
	}

	/**
	 * Returns the machine-level marker, not the current state's next.
	 */
	protected WallpaperState getNext() {
		return next;
	}

	public WallpaperState getCurrent() {
		return current;
	}

	public com.quatevo.leengl.geom.Point getMotion() {
		return motion;
	}

	public long getTime() {
		return timestamp;
	}

	public IdleState getIdleState() {
		return idleState;
	}

	public RotateState getRotateState() {
		return rotateState;
	}

	public SlowDropState getSlowDropState() {
		return slowDropState;
	}

	public RandomSwayState getRandomSwayState() {
		return randomSwayState;
	}

	public PauseState getPauseState() {
		return pauseState;
	}

	public RiseState getRiseState() {
		return riseState;
	}

	public LongPauseState getLongPauseState() {
		return longPauseState;
	}

	public DriftState getDriftState() {
		return driftState;
	}

	public ShortPauseState getShortPauseState() {
		return shortPauseState;
	}

	public SlowRiseState getSlowRiseState() {
		return slowRiseState;
	}

	public ScheduledChangeState getScheduledChangeState() {
		return scheduledChangeState;
	}

	public SoftRiseState getSoftRiseState() {
		return softRiseState;
	}

	public BounceState getBounceState() {
		return bounceState;
	}

}
