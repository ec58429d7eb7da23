/*
 * Draws and animates a lion built from nine sprite parts: torso, two ears, two irises, two pupils,
 * head and closed eyes. Each part is placed relative to a parent part, and its own
 * WallpaperStateMachine decides which rotation and scale animations run. Each update records the
 * time and decides whether the closed-eyes sprite shows. It then tints the layer for the time of
 * day, steers the look path toward a butterfly or a wander, and ticks the state machine. render
 * positions the layer from the machine's motion and then stores lastFrameTime, so update must come
 * before render in every frame. applyTransform turns the Hashtables that onStateChanged rebuilds
 * for the awake, sleeping and angry states into per-part rotation, pupil offset and scale, and a
 * looping MediaPlayer plays only while the short-pause state is entered.
 */
package com.quatevo.wallpaper.lion.lite.scene;

import android.content.Context;
import android.media.MediaPlayer;

import com.quatevo.leengl.anim.RotationAnimation;
import com.quatevo.leengl.anim.ScaleAnimation;
import com.quatevo.leengl.geom.Rect;
import com.quatevo.leengl.geom.Rand;
import com.quatevo.leengl.geom.Point;
import com.quatevo.leengl.math.MathUtil;
import com.quatevo.leengl.wallpaper.SceneView;
import com.quatevo.leengl.wallpaper.SceneElement;
import com.quatevo.leengl.wallpaper.SceneLayer;
import com.quatevo.wallpaper.lion.lite.LionScene;
import com.quatevo.wallpaper.lion.lite.R;
import com.quatevo.wallpaper.lion.lite.effect.BezierPath;
import com.quatevo.wallpaper.lion.lite.effect.color.ColorKey;
import com.quatevo.wallpaper.lion.lite.effect.color.HueCycle;
import com.quatevo.wallpaper.lion.lite.motion.StateListener;
import com.quatevo.wallpaper.lion.lite.motion.WallpaperState;
import com.quatevo.wallpaper.lion.lite.motion.WallpaperStateMachine;
import com.quatevo.wallpaper.sprite.TransformSprite;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Hashtable;

/**
 * Registered as a listener on its own state machine in the constructor, so state entries and exits
 * arrive through onStateChanged and onStateExited.
 */
public class LionCharacter extends SceneLayer implements StateListener
{
    /**
     * Time passed to the latest update; every animation step and look-path call in this class
     * reads it.
     */
    private long currentTime;
    /**
     * Zero means no frame has run yet; update seeds it with the first time, and render overwrites
     * it after drawing, so animations step from the previous frame's time to currentTime.
     */
    private long lastFrameTime = 0;
    /**
     * Chooses the larger sizes, offsets, scale amplitudes and pupil reach used throughout.
     */
    private boolean adult;
    /**
     * Held weakly, set by setCallback and cleared in release.
     */
    private WeakReference callback;
    /**
     * Current tint written by updateHueColor each frame and sent as the hueColor uniform.
     */
    private float[] hueRgb = new float[3];
    /**
     * Held weakly; once the scene has been collected, updateIdleBehavior stops steering the look
     * path.
     */
    private WeakReference sceneRef;
    private MediaPlayer mediaPlayer;
    private WallpaperStateMachine stateMachine;
    /**
     * Milliseconds the look path may run before a new choice is made; it starts at 8000, then
     * becomes 6000–9000 after a butterfly visit or 9000–12000 after a wander.
     */
    private int actionInterval = 8000;
    /**
     * Index of the near butterfly being watched; -1 when wandering.
     */
    private int watchedButterfly = -1;
    /**
     * Point the look path is pinned to while it is stopped; written by lookAt.
     */
    private Point lookTarget = new Point();
    /**
     * Slow per-part rotations keyed by part name; the head group's parts all pivot about the same
     * head point so they turn as one unit.
     */
    private Hashtable activeMotions = new Hashtable();
    /**
     * Fast ear-only rotations (twitches, or flattened ears when angry) applied before the
     * activeMotions rotation of the same ear.
     */
    private Hashtable earMotions = new Hashtable();
    /**
     * Per-part ScaleAnimations keyed by part name; parts with no entry keep whatever scale they
     * last received.
     */
    private Hashtable scaleFilters = new Hashtable();
    /**
     * Tint per ColorKey as an RGB triple in 0–1.
     */
    private Hashtable colorsByState = new Hashtable();
    /**
     * Start of the most recent blink; computeEyesClosed measures both blinkDuration and
     * blinkInterval from it.
     */
    private long lastBlinkTime = 0L;
    /**
     * Milliseconds between blinks; 2500 for the first, then 4500–6000.
     */
    private long blinkInterval = 2500L;
    /**
     * Milliseconds the closed-eyes sprite stays visible during a blink; 150 at first, then
     * 100–250.
     */
    private int blinkDuration = 150;
    private long nextBlinkTime;
    private boolean wakePending = false;
    /**
     * True while the eyes are held shut by setEyesOpen(false); computeEyesClosed then skips
     * blinking altogether.
     */
    private boolean eyesClosed = false;
    /**
     * Whether the closed-eyes sprite is currently shown by a blink or by held-shut eyes.
     */
    private boolean blinking = false;
    /**
     * Mood matching the setup last built; onStateExited reads it to avoid rebuilding an awake
     * setup that is already running.
     */
    private Mood state;
    private boolean soundEnabled;
    /**
     * True when the player is prepared and may be started by playSound; cleared once it starts,
     * and set again only when stopSound re-prepares successfully.
     */
    private boolean soundReady;
    /**
     * Records whether sound was playing when suspendSound ran, so resumeSound restarts only what
     * was interrupted.
     */
    private boolean wasPlayingSound;
    /**
     * Shared target rotation for the head group, recomputed only when ear_left's slow motion
     * finishes; other parts retarget to whatever value it last held.
     */
    private float earAngle;
    /**
     * Wait added before each retarget while sleeping, drawn from 8000–20000 ms together with
     * earAngle.
     */
    private long earDelay;
    /**
     * Null until setLookArea; updatePupilLook and computeEarAngle read it without a null check, so
     * setLookArea must run before parts are transformed.
     */
    private BezierPath lookPath;

    public LionCharacter(SceneView view, LionScene scene, int id, boolean adult) {
        super(id);
        this.state = Mood.None;
        this.soundEnabled = true;
        this.soundReady = false;
        this.wasPlayingSound = false;
        this.sceneRef = new WeakReference(scene);
        this.adult = adult;
        // MediaPlayer is created here, before any part exists, so sound setup does not depend on
        // the sprite layout.
        this.initSound(view.getContext());
        // Torso and head share this size, so the head covers the torso at the same scale.
        float bodySize = adult?4.87F: 3.5F;
        // Each placeWithOffset uses getLastId, so it must directly follow its addElement. A parent
        // such as torso, head or an iris must be added before the parts attached to it. Depths
        // rise by 0.001 from torso (-5.007) to closed_eyes (-5.002), giving each part its own
        // layer.
        this.addElement(view, "torso", bodySize, bodySize);
        this.placeWithOffset(this.getLastId(), Point.zero(), null);
        this.setElementZ(this.getLastId(), -5.007F);
        float earSize = 1.7F;
        if(adult) {
            earSize = 2.4F;
        }

        this.addElement(view, "ear_left", earSize, earSize);
        this.placeWithOffset(this.getLastId(), adult?new Point(-1.46F, 3.36F): new Point(-1.05F, 2.4F), "torso");
        this.setElementZ(this.getLastId(), -5.006F);
        this.addElement(view, "ear_right", earSize, earSize);
        this.placeWithOffset(this.getLastId(), adult?new Point(1.46F, 3.36F): new Point(1.05F, 2.4F), "torso");
        this.setElementZ(this.getLastId(), -5.006F);
        // Offsets and sizes below are the same pose scaled by age: young values are roughly 0.72
        // of the adult ones, e.g. iris x -0.45 versus -0.63.
        float irisSize = adult?0.62F: 0.44F;
        this.addElement(view, "iris_left", irisSize, irisSize);
        this.placeWithOffset(this.getLastId(), adult?new Point(-0.63F, 2.73F): new Point(-0.45F, 1.95F), "torso");
        this.setElementZ(this.getLastId(), -5.005F);
        this.addElement(view, "iris_right", irisSize, irisSize);
        this.placeWithOffset(this.getLastId(), adult?new Point(0.68F, 2.73F): new Point(0.49F, 1.95F), "torso");
        this.setElementZ(this.getLastId(), -5.005F);
        float pupilSize = adult?0.74F: 0.5F;
        this.addElement(view, "pupil_left", pupilSize, pupilSize);
        // Pupils sit on their iris with a tiny outward shift of ±0.007 (adult) or ±0.005, and no
        // vertical shift.
        this.placeWithOffset(this.getLastId(), adult?new Point(-0.007F, 0.0F): new Point(-0.005F, 0.0F), "iris_left");
        this.setElementZ(this.getLastId(), -5.004F);
        this.addElement(view, "pupil_right", pupilSize, pupilSize);
        this.placeWithOffset(this.getLastId(), adult?new Point(0.007F, 0.0F): new Point(0.005F, 0.0F), "iris_right");
        this.setElementZ(this.getLastId(), -5.004F);
        this.addElement(view, "head", bodySize, bodySize);
        this.placeWithOffset(this.getLastId(), adult?new Point(0.0F, 2.3F): new Point(0.0F, 1.65F), "torso");
        this.setElementZ(this.getLastId(), -5.003F);
        float closedEyesSize = 1.7F;
        if(adult) {
            closedEyesSize = 2.37F;
        }

        this.addElement(view, "closed_eyes", closedEyesSize, closedEyesSize);
        this.placeWithOffset(this.getLastId(), adult?new Point(0.027F, 0.36F): new Point(0.02F, 0.26F), "head");
        this.setElementZ(this.getLastId(), -5.002F);
        // initAwakeMotions reads part sizes and relative offsets, so it must run after every
        // addElement above.
        this.initAwakeMotions();
        this.initTorsoScale();
        // Every key HueCycle can report, and the next() of each transition key, must have an
        // entry: updateHueColor uses the looked-up array without a null check.
        this.colorsByState.put(ColorKey.NIGHT_SKY, new float[]{0.247F, 0.459F, 0.718F});
        this.colorsByState.put(ColorKey.SUN_LIGHT, new float[]{0.937F, 0.933F, 0.745F});
        this.colorsByState.put(ColorKey.SUN_GLOW, new float[]{0.937F, 0.933F, 0.745F});
        this.colorsByState.put(ColorKey.CLOUD_LIGHT, new float[]{1.0F, 1.0F, 1.0F});
        this.colorsByState.put(ColorKey.CLOUD_GLOW, new float[]{1.0F, 1.0F, 1.0F});
        this.colorsByState.put(ColorKey.SUNSET_LIGHT, new float[]{0.922F, 0.902F, 0.694F});
        this.colorsByState.put(ColorKey.SUNSET_GLOW, new float[]{0.922F, 0.902F, 0.694F});
        this.colorsByState.put(ColorKey.NIGHT_LIGHT, new float[]{0.247F, 0.459F, 0.718F});
        // The machine's getMotion later supplies the layer position in render; the start point
        // differs by age.
        this.stateMachine = new WallpaperStateMachine(new Point(0.0F, adult?0.75F: -0.4F), adult);
        this.stateMachine.addListener(this);
    }

    /**
     * Breathing for the awake states: the torso swells toward 1.012 (adult) or 1.008 and, set to
     * reverse with repeat count -1, keeps going back and forth.
     */
    private void initTorsoScale() {
        ScaleAnimation torsoScale = new ScaleAnimation(this.adult?1.2E-5F: 8.0E-6F);
        this.scaleFilters.put("torso", torsoScale);
        torsoScale.setTo(this.adult?1.012F: 1.008F);
        torsoScale.setReverse(true);
        torsoScale.setRepeatCount(-1);
    }

    /**
     * Same breathing shape as initTorsoScale, but with a larger target (1.035 or 1.023) and a
     * larger rate argument for the sleeping state.
     */
    private void initSleepTorsoScale() {
        ScaleAnimation torsoScale = new ScaleAnimation(this.adult?1.8E-5F: 1.1E-5F);
        this.scaleFilters.put("torso", torsoScale);
        torsoScale.setTo(this.adult?1.035F: 1.023F);
        torsoScale.setReverse(true);
        torsoScale.setRepeatCount(-1);
    }

    /**
     * Pupils shrink toward half size without reversing, so they stay contracted for the rest of
     * the angry state.
     */
    private void initAngryPupilScale() {
        ScaleAnimation leftScale = new ScaleAnimation(0.003F);
        this.scaleFilters.put("pupil_left", leftScale);
        leftScale.setTo(0.5F);
        ScaleAnimation rightScale = new ScaleAnimation(0.003F);
        this.scaleFilters.put("pupil_right", rightScale);
        rightScale.setTo(0.5F);
    }

    private void clearScales() {
        this.scaleFilters.clear();
    }

    private void updateHueColor() {
        if(HueCycle.currentKey().isTransition()) {
            // Blend between the colour of the current and the next time of day.
            float blend = HueCycle.getBlend(0L);
            float[] fromColor = (float[])this.colorsByState.get(HueCycle.currentKey());
            float[] toColor = (float[])this.colorsByState.get(HueCycle.currentKey().next());

            // Linear blend per channel: a channel of 0.247 blending to 0.937 at blend 0.25 gives
            // 0.247 × 0.75 + 0.937 × 0.25 = 0.4195.
            for(int channel = 0; channel < 3; ++channel) {
                this.hueRgb[channel] = fromColor[channel] * (1.0F - blend) + toColor[channel] * blend;
            }
        } else {
            // Copied rather than assigned, so hueRgb never aliases a table entry that a later
            // blend would then overwrite.
            System.arraycopy(this.colorsByState.get(HueCycle.currentKey()), 0, this.hueRgb, 0, 3);
        }

    }

    private void updateIdleBehavior() {
        // Nothing happens until setLookArea has supplied a path, or once the scene has been
        // collected.
        if(this.getLookPath() == null) {
            return;
        }
        LionScene scene = (LionScene)this.sceneRef.get();
        if(scene == null) {
            return;
        }
        // A new choice is made only while the path is not stopped by lookAt, and only after it has
        // run for actionInterval ms.
        if(!this.getLookPath().isStopped() && this.getLookPath().elapsed(this.currentTime) >= this.actionInterval) {
            // The chance of a point visit is the near-butterfly count × 10 out of rolls 1–100. A
            // count of 5 accepts rolls up to 50; 10 or more accepts every roll.
            if(scene.hasNearButterflies() && Rand.rangeInt(1, 100) <= scene.getNearButterflyCount() * 10) {
                this.getLookPath().resume(this.currentTime);
                this.actionInterval = Rand.rangeInt(6000, 9000);
                // Remembers which near butterfly to follow; the block below then feeds its
                // position to the path every frame.
                this.watchedButterfly = scene.getButterflyFrame();
            } else {
                this.getLookPath().start(this.currentTime);
                this.actionInterval = Rand.rangeInt(9000, 12000);
                this.watchedButterfly = -1;
            }
        }

        // While running toward a watched butterfly, the current point tracks the butterfly as it
        // moves.
        if(this.getLookPath().isRunning() && this.watchedButterfly != -1) {
            this.getLookPath().setCurrent(scene.getNearButterflyAt(this.watchedButterfly));
        }

        // A path stopped by lookAt is held at lookTarget; it is not restarted here, since the
        // choice above requires a path that is not stopped.
        if(this.getLookPath().isStopped()) {
            this.getLookPath().setCurrent(this.lookTarget);
        }

        // In any state other than running or stopped, the path moves itself forward by advance.
        if(!this.getLookPath().isRunning() && !this.getLookPath().isStopped()) {
            this.getLookPath().advance(this.currentTime);
        }

    }

    private void initSound(Context context) {
        // MediaPlayer.create returns an already prepared player, which is why soundReady can start
        // out true.
        this.mediaPlayer = MediaPlayer.create(context, R.raw.leopard_rumbling);
        this.mediaPlayer.setLooping(true);
        this.soundReady = true;
    }

    // Returns whether the closed-eyes sprite should be shown at the given time.
    private boolean computeEyesClosed(long time) {
        // Measured before lastBlinkTime may be reset below, so a blink's end is judged against the
        // blink that is under way.
        long sinceBlink = time - this.lastBlinkTime;
        if(this.wakePending && time >= this.nextBlinkTime) {
            this.wakePending = false;
            this.eyesClosed = true;
            this.blinking = true;
        }

        // Eyes held shut by setEyesOpen(false) override blinking entirely.
        if(this.eyesClosed) {
            return true;
        } else {
            if(sinceBlink >= this.blinkDuration) {
                this.blinking = false;
            }

            // Example: lastBlinkTime 10000, interval 5000. At 15000 a blink starts with, say,
            // duration 200, and from 15200 sinceBlink ≥ 200 hides the sprite again.
            if(sinceBlink >= this.blinkInterval) {
                this.lastBlinkTime = time;
                this.blinkInterval = Rand.rangeInt(4500, 6000);
                this.blinkDuration = Rand.rangeInt(100, 250);
                this.blinking = true;
            }

            return this.blinking;
        }
    }

    /**
     * Maps the look point's x to a tilt angle: angle = x × divisor / area width. With width 10 and
     * x 2, a wandering path (divisor 13) gives 2.6 and a stopped one (3.6) gives 0.72.
     */
    private float computeEarAngle(boolean sleeping) {
        float divisor = this.getLookPath().isStopped()?3.6F:13.0F;
        float step = this.getLookPath().getArea().width() / divisor;
        float angle = this.getLookPath().getCurrent().x / step;
        // Sleeping forces at least 4 in magnitude toward the side of x, so 2.6 becomes 4, -1
        // becomes -4 and x = 0 gives 4.
        if(sleeping) {
            if(angle >= 0.0F) {
                angle = Math.max(angle, 4.0F);
            } else {
                angle = Math.min(angle, -4.0F);
            }
        }

        return angle;
    }

    private void updatePartMotion(String partName) {
        boolean sleeping = false;
        RotationAnimation earMotion = (RotationAnimation)this.earMotions.get(partName);
        boolean finished;
        if(earMotion != null) {
            // A finished twitch picks its next move unless it is an angry one, so angry ears stay
            // at ±20 once they get there. Sleep twitches have no tag and keep cycling.
            if(earMotion.update(this.currentTime, this.lastFrameTime) && (earMotion.tag == null || !earMotion.tag.equals("angry"))) {
                earMotion.setFrom(earMotion.value);
                // The left ear alternates between rest and a flick. From a flick it returns to 0
                // after 500–1500 ms; from rest it waits 5–10 s, then flicks to -6 (rolls 31–100,
                // 70%) or +3.
                if(partName.equals("ear_left") && earMotion.tag == null) {
                    if(earMotion.value != 0.0F) {
                        earMotion.startTime = this.currentTime + Rand.rangeInt(500, 1500);
                        earMotion.setTo(0.0F);
                    } else {
                        earMotion.startTime = this.currentTime + Rand.rangeInt(5000, 10000);
                        earMotion.setTo(Rand.rangeInt(1, 100) > 30?-6.0F: 3.0F);
                    }
                }

                // Mirror of the left ear: a flick to +6 with 70% odds or to -3, with the same
                // delays.
                if(partName.equals("ear_right") && earMotion.tag == null) {
                    if(earMotion.value != 0.0F) {
                        earMotion.startTime = this.currentTime + Rand.rangeInt(500, 1500);
                        earMotion.setTo(0.0F);
                    } else {
                        earMotion.startTime = this.currentTime + Rand.rangeInt(5000, 10000);
                        earMotion.setTo(Rand.rangeInt(1, 100) > 30?6.0F: -3.0F);
                    }
                }
            }

            // The twitch rotation is set before the slow rotation below for the same ear.
            this.getPart(partName).setRotation(earMotion.pivot.x, earMotion.pivot.y, earMotion.value);
        }

        RotationAnimation motion = (RotationAnimation)this.activeMotions.get(partName);
        if(motion != null) {
            finished = motion.update(this.currentTime, this.lastFrameTime);
            this.getPart(partName).setRotation(motion.pivot.x, motion.pivot.y, motion.value);
            // Until the slow motion finishes, its only effect is the rotation just set.
            if(!finished) {
                return;
            } else {
                if(motion.tag != null && motion.tag.equals("sleep")) {
                    sleeping = true;
                }

                // Only ear_left's finish draws a new shared angle and delay; every other part
                // reuses the current earAngle, so the whole head group follows one target.
                if(partName.equals("ear_left")) {
                    this.earAngle = this.computeEarAngle(sleeping);
                    this.earDelay = Rand.rangeInt(8000, 20000);
                }

                motion.setFrom(motion.value);
                motion.setTo(this.earAngle);
                // While sleeping, each retarget waits earDelay ms; awake motions get no added
                // delay.
                if(sleeping) {
                    motion.startTime = this.currentTime + this.earDelay;
                }

            }
        }
    }

    private void updatePupilLook(String partName) {
        // Pupils follow the look point only in the rotate and pause states; otherwise their
        // translation is left as last set.
        boolean awake = this.getStateMachine().getCurrent().equals(this.getStateMachine().getRotateState()) || this.getStateMachine().getCurrent().equals(this.getStateMachine().getPauseState());
        if(awake && (partName.equals("pupil_left") || partName.equals("pupil_right"))) {
            Point origin = Point.zero();
            float distance = this.getLookPath().getCurrent().distance(origin);
            // The shift grows with the look point's distance from the origin and is capped by age:
            // distance 4 gives 0.05, and distance 8 gives 0.1, capped to 0.07 (adult) or 0.05.
            float ratio = distance / 80.0F;
            float amount = Math.min(ratio, this.adult?0.07F:0.05F);
            // The offset is the origin moved by that amount along the path's direction, as given
            // by MathUtil.translate.
            Point offset = MathUtil.translate(origin, this.getLookPath().getDirection(origin), amount);
            this.getPart(partName).setTranslation(offset.x, offset.y, 0.0F);
        }

    }

    private void updatePartScale(String partName) {
        ScaleAnimation scale = (ScaleAnimation)this.scaleFilters.get(partName);
        if(scale != null) {
            scale.update(this.currentTime, this.lastFrameTime);
            // Scales x and y alike and leaves z at 1.
            this.getPart(partName).setScale(scale.value, scale.value, 1.0F);
        }
    }

    private void pauseSound() {
        if(this.mediaPlayer != null && this.mediaPlayer.isPlaying()) {
            this.mediaPlayer.pause();
        }

    }

    private void startSound() {
        // Restarts only what suspendSound recorded as playing and only while sound is enabled.
        if(this.soundEnabled && this.mediaPlayer != null && this.wasPlayingSound) {
            this.mediaPlayer.start();
        }

    }

    private void initAwakeMotions() {
        // Head pivot derived from the head sprite size; each head-mounted part below uses its
        // offset from the head plus this pivot, so all of them rotate about the same point.
        float headX = this.getPart("head").getSize().first / 128.0F;
        float headY = this.getPart("head").getSize().second / 3.54F;
        // Every slow motion starts with target 0; its first real target comes from computeEarAngle
        // when ear_left's motion finishes in updatePartMotion.
        RotationAnimation headMotion = new RotationAnimation(0.0F, 0.005F);
        this.activeMotions.put("head", headMotion);
        headMotion.setTo(0.0F);
        headMotion.pivot = new Point(headX, headY);
        RotationAnimation irisLeftMotion = new RotationAnimation(0.0F, 0.005F);
        this.activeMotions.put("iris_left", irisLeftMotion);
        irisLeftMotion.setTo(0.0F);
        irisLeftMotion.pivot = new Point(this.getRelativeOffset("iris_left", "head").x + headX, this.getRelativeOffset("iris_left", "head").y + headY);
        RotationAnimation irisRightMotion = new RotationAnimation(0.0F, 0.005F);
        this.activeMotions.put("iris_right", irisRightMotion);
        irisRightMotion.setTo(0.0F);
        irisRightMotion.pivot = new Point(this.getRelativeOffset("iris_right", "head").x + headX, this.getRelativeOffset("iris_right", "head").y + headY);
        RotationAnimation pupilLeftMotion = new RotationAnimation(0.0F, 0.005F);
        this.activeMotions.put("pupil_left", pupilLeftMotion);
        pupilLeftMotion.setTo(0.0F);
        pupilLeftMotion.pivot = new Point(this.getRelativeOffset("pupil_left", "head").x + headX, this.getRelativeOffset("pupil_left", "head").y + headY);
        RotationAnimation pupilRightMotion = new RotationAnimation(0.0F, 0.005F);
        this.activeMotions.put("pupil_right", pupilRightMotion);
        pupilRightMotion.setTo(0.0F);
        pupilRightMotion.pivot = new Point(this.getRelativeOffset("pupil_right", "head").x + headX, this.getRelativeOffset("pupil_right", "head").y + headY);
        RotationAnimation closedEyesMotion = new RotationAnimation(0.0F, 0.005F);
        this.activeMotions.put("closed_eyes", closedEyesMotion);
        closedEyesMotion.setTo(0.0F);
        closedEyesMotion.pivot = new Point(this.getRelativeOffset("closed_eyes", "head").x + headX, this.getRelativeOffset("closed_eyes", "head").y + headY);
        RotationAnimation earLeftMotion = new RotationAnimation(0.0F, 0.005F);
        this.activeMotions.put("ear_left", earLeftMotion);
        earLeftMotion.setTo(0.0F);
        earLeftMotion.pivot = new Point(this.getRelativeOffset("ear_left", "head").x + headX, this.getRelativeOffset("ear_left", "head").y + headY);
        RotationAnimation earRightMotion = new RotationAnimation(0.0F, 0.005F);
        this.activeMotions.put("ear_right", earRightMotion);
        earRightMotion.setTo(0.0F);
        earRightMotion.pivot = new Point(this.getRelativeOffset("ear_right", "head").x + headX, this.getRelativeOffset("ear_right", "head").y + headY);
        // Ear twitches use a much larger second argument (0.15) than the head group (0.005) and
        // pivot on points derived from each ear's own size.
        RotationAnimation earLeftTwitch = new RotationAnimation(0.0F, 0.15F);
        this.earMotions.put("ear_left", earLeftTwitch);
        earLeftTwitch.setTo(-6.0F);
        earLeftTwitch.pivot = new Point(0.0F, this.getPart("ear_left").getSize().second / 3.99F);
        RotationAnimation earRightTwitch = new RotationAnimation(0.0F, 0.15F);
        this.earMotions.put("ear_right", earRightTwitch);
        earRightTwitch.setTo(6.0F);
        earRightTwitch.pivot = new Point(this.getPart("ear_right").getSize().first / 16.52F, this.getPart("ear_right").getSize().second / 5.07F);
    }

    /**
     * Same layout as initAwakeMotions, but every slow motion is tagged sleep, which in
     * updatePartMotion forces an angle of at least 4 and delays each retarget by earDelay; the
     * twitches stay untagged and keep cycling.
     */
    private void initSleepMotions() {
        float headX = this.getPart("head").getSize().first / 128.0F;
        float headY = this.getPart("head").getSize().second / 3.54F;
        RotationAnimation headMotion = new RotationAnimation(0.0F, 0.005F);
        this.activeMotions.put("head", headMotion);
        headMotion.setTo(0.0F);
        headMotion.pivot = new Point(headX, headY);
        headMotion.tag = "sleep";
        RotationAnimation irisLeftMotion = new RotationAnimation(0.0F, 0.005F);
        this.activeMotions.put("iris_left", irisLeftMotion);
        irisLeftMotion.setTo(0.0F);
        irisLeftMotion.pivot = new Point(this.getRelativeOffset("iris_left", "head").x + headX, this.getRelativeOffset("iris_left", "head").y + headY);
        irisLeftMotion.tag = "sleep";
        RotationAnimation irisRightMotion = new RotationAnimation(0.0F, 0.005F);
        this.activeMotions.put("iris_right", irisRightMotion);
        irisRightMotion.setTo(0.0F);
        irisRightMotion.pivot = new Point(this.getRelativeOffset("iris_right", "head").x + headX, this.getRelativeOffset("iris_right", "head").y + headY);
        irisRightMotion.tag = "sleep";
        RotationAnimation pupilLeftMotion = new RotationAnimation(0.0F, 0.005F);
        this.activeMotions.put("pupil_left", pupilLeftMotion);
        pupilLeftMotion.setTo(0.0F);
        pupilLeftMotion.pivot = new Point(this.getRelativeOffset("pupil_left", "head").x + headX, this.getRelativeOffset("pupil_left", "head").y + headY);
        pupilLeftMotion.tag = "sleep";
        RotationAnimation pupilRightMotion = new RotationAnimation(0.0F, 0.005F);
        this.activeMotions.put("pupil_right", pupilRightMotion);
        pupilRightMotion.setTo(0.0F);
        pupilRightMotion.pivot = new Point(this.getRelativeOffset("pupil_right", "head").x + headX, this.getRelativeOffset("pupil_right", "head").y + headY);
        pupilRightMotion.tag = "sleep";
        RotationAnimation closedEyesMotion = new RotationAnimation(0.0F, 0.005F);
        this.activeMotions.put("closed_eyes", closedEyesMotion);
        closedEyesMotion.setTo(0.0F);
        closedEyesMotion.pivot = new Point(this.getRelativeOffset("closed_eyes", "head").x + headX, this.getRelativeOffset("closed_eyes", "head").y + headY);
        closedEyesMotion.tag = "sleep";
        RotationAnimation earLeftMotion = new RotationAnimation(0.0F, 0.005F);
        this.activeMotions.put("ear_left", earLeftMotion);
        earLeftMotion.setTo(0.0F);
        earLeftMotion.pivot = new Point(this.getRelativeOffset("ear_left", "head").x + headX, this.getRelativeOffset("ear_left", "head").y + headY);
        earLeftMotion.tag = "sleep";
        RotationAnimation earRightMotion = new RotationAnimation(0.0F, 0.005F);
        this.activeMotions.put("ear_right", earRightMotion);
        earRightMotion.setTo(0.0F);
        earRightMotion.pivot = new Point(this.getRelativeOffset("ear_right", "head").x + headX, this.getRelativeOffset("ear_right", "head").y + headY);
        earRightMotion.tag = "sleep";
        RotationAnimation earLeftTwitch = new RotationAnimation(0.0F, 0.15F);
        this.earMotions.put("ear_left", earLeftTwitch);
        earLeftTwitch.setTo(-6.0F);
        earLeftTwitch.pivot = new Point(0.0F, this.getPart("ear_left").getSize().second / 3.99F);
        RotationAnimation earRightTwitch = new RotationAnimation(0.0F, 0.15F);
        this.earMotions.put("ear_right", earRightTwitch);
        earRightTwitch.setTo(6.0F);
        earRightTwitch.pivot = new Point(this.getPart("ear_right").getSize().first / 16.52F, this.getPart("ear_right").getSize().second / 5.07F);
    }

    /**
     * Only ears move: both swing outward to -20 and +20, tagged angry so updatePartMotion never
     * retargets them. activeMotions stays empty after clearMotions, so the head group receives no
     * rotation updates.
     */
    private void initAngryMotions() {
        RotationAnimation earLeftMotion = new RotationAnimation(0.0F, 0.2F);
        this.earMotions.put("ear_left", earLeftMotion);
        earLeftMotion.setTo(-20.0F);
        earLeftMotion.pivot = new Point(0.0F, this.getPart("ear_left").getSize().second / 3.99F);
        earLeftMotion.tag = "angry";
        RotationAnimation earRightMotion = new RotationAnimation(0.0F, 0.2F);
        this.earMotions.put("ear_right", earRightMotion);
        earRightMotion.setTo(20.0F);
        earRightMotion.pivot = new Point(this.getPart("ear_right").getSize().first / 16.52F, this.getPart("ear_right").getSize().second / 5.07F);
        earRightMotion.tag = "angry";
    }

    private void clearMotions() {
        this.activeMotions.clear();
        this.earMotions.clear();
    }

    @Override
    protected SceneElement createElement(SceneView view, float width, float height) {
        return new TransformSprite(view, width, height);
    }

    @Override
    public void update(long time, boolean colorsChanged) {
        this.currentTime = time;
        // Seeding lastFrameTime on the first frame gives animations a zero step instead of a jump
        // from time 0.
        if(this.lastFrameTime == 0L) {
            this.lastFrameTime = time;
        }

        boolean closed = this.computeEyesClosed(time);
        // Visibility is decided before the state machine ticks, so a state change in this frame
        // affects eyes only from the next frame.
        this.getPart("closed_eyes").setVisible(closed);
        this.updateHueColor();
        this.updateIdleBehavior();
        // A change of colours restarts the current state before the state machine advances.
        if(colorsChanged) {
            this.getStateMachine().getCurrent().onEnter();
        }

        this.getStateMachine().tick(time);
    }

    public void lookAt(Point target) {
        if(!this.getLookPath().isStopped()) {
            this.getLookPath().stop();
        }

        this.lookTarget.set(target);
    }

    public void setLookArea(Rect bounds, float speed) {
        this.lookPath = new BezierPath(bounds, speed);
        this.getLookPath().start(this.currentTime);
    }

    public void setCallback(LionCallback callback) {
        this.callback = new WeakReference(callback);
        this.stateMachine.setCallback(callback);
    }

    @Override
    public void onStateChanged(WallpaperState previous, WallpaperState next) {
        // Everything from the previous state is dropped first, so no motion or scale carries over
        // into the next one.
        this.clearMotions();
        this.clearScales();
        this.state = Mood.None;
        // Awake and alert share one setup. setEyesOpen(true) opens the eyes here, and the sleeping
        // branch passes false to close them. Any other state is left with no motions, no scales
        // and Mood.None.
        if(next.equals(this.getStateMachine().getRotateState()) || next.equals(this.getStateMachine().getPauseState())) {
            this.setEyesOpen(true);
            this.initAwakeMotions();
            this.initTorsoScale();
            this.state = Mood.Active;
        }

        if(next.equals(this.getStateMachine().getScheduledChangeState())) {
            this.setEyesOpen(false);
            this.initSleepMotions();
            this.initSleepTorsoScale();
            this.state = Mood.Sleeping;
        }

        if(next.equals(this.getStateMachine().getShortPauseState())) {
            this.setEyesOpen(true);
            this.initAngryMotions();
            this.initAngryPupilScale();
            this.state = Mood.Angry;
        }

    }

    @Override
    protected void applyUniforms(String program) {
        // The same tint is sent whatever program name is given.
        this.setUniform("hueColor", this.hueRgb[0], this.hueRgb[1], this.hueRgb[2]);
    }

    @Override
    public void loadAssets(String irisName, boolean reload) {
        // Textures are cleared first, so calling this again with another irisName swaps the iris
        // cleanly.
        this.clearTextures();
        this.setTexture("torso", "Lion/torso.pkm", "Lion/torso_alpha.pkm");
        this.setTexture("ear_left", "Lion/ear_left.pkm", "Lion/ear_left_alpha.pkm");
        this.setTexture("ear_right", "Lion/ear_right.pkm", "Lion/ear_right_alpha.pkm");
        this.setTexture("pupil_left", "Lion/pupil.pkm", "Lion/pupil_alpha.pkm");
        this.setTexture("pupil_right", "Lion/pupil.pkm", "Lion/pupil_alpha.pkm");
        this.setTexture("head", "Lion/head.pkm", "Lion/head_alpha.pkm");
        this.setTexture("closed_eyes", "Lion/closed_eyes.pkm", "Lion/closed_eyes_alpha.pkm");
        // Both irises use the texture named by irisName and share one alpha mask.
        String irisPath = "Lion/Iris/" + irisName + ".pkm";
        this.setTexture("iris_left", irisPath, "Lion/Iris/iris_alpha.pkm");
        this.setTexture("iris_right", irisPath, "Lion/Iris/iris_alpha.pkm");

        // Binds slots 0 and 1 on every part, which carry the colour and alpha textures set above.
        for(int index = 0; index < this.getCount(); ++index) {
            String name = this.getId(index);
            this.getPart(name).bindTexture(0, 0);
            this.getPart(name).bindTexture(1, 1);
        }

    }

    public void setEyesOpen(boolean eyesOpen) {
        // Closing sets both flags, so computeEyesClosed reports closed until the eyes are opened
        // again; opening also cancels any pending wake.
        this.blinking = !eyesOpen;
        this.eyesClosed = !eyesOpen;
        if(eyesOpen) {
            this.wakePending = false;
        }

    }

    @Override
    public void onStateExited(WallpaperState previous, WallpaperState next) {
        // Entering rotate from pause keeps the running awake setup, because onStateChanged already
        // marked pause as Active; other sources get a fresh awake setup.
        if(next.equals(this.getStateMachine().getRotateState())) {
            if(this.state != Mood.Active) {
                this.clearMotions();
                this.clearScales();
                this.setEyesOpen(true);
                this.initAwakeMotions();
                this.initTorsoScale();
                this.state = Mood.Active;
            }
        }

        // Sound plays only when the next state is short pause (angry); any other exit stops and
        // re-prepares it.
        if(next.equals(this.getStateMachine().getShortPauseState())) {
            this.playSound();
        } else {
            this.stopSound();
        }

    }

    @Override
    protected void applyTransform(String name) {
        // Order matters: the rotation is set first, then the pupil offset, then the scale.
        this.updatePartMotion(name);
        this.updatePupilLook(name);
        this.updatePartScale(name);
    }

    public void setSoundEnabled(boolean enabled) {
        this.soundEnabled = enabled;
    }

    @Override
    public SceneElement getElement(String name) {
        // Routes through getPart, which calls the superclass lookup directly, so the two methods
        // never call each other in a loop.
        return this.getPart(name);
    }

    public TransformSprite getPart(String name) {
        // The cast holds because createElement builds a TransformSprite for every part.
        return (TransformSprite)super.getElement(name);
    }

    @Override
    public void render() {
        // The whole layer follows the state machine's motion point each frame.
        this.setPosition(this.getStateMachine().getMotion().x, this.getStateMachine().getMotion().y);
        super.render();
        // Stored after drawing, so the transforms applied during super.render stepped from the
        // previous frame's time.
        this.lastFrameTime = this.currentTime;
    }

    @Override
    public void release() {
        // The player is stopped and released before the layer, and the weak references are cleared
        // last.
        if(this.mediaPlayer != null) {
            this.mediaPlayer.stop();
            this.mediaPlayer.release();
        }

        super.release();
        this.stateMachine.release();
        this.sceneRef.clear();
        this.callback.clear();
    }

    @Override
    public String getName() {
        return "Lion";
    }

    public void playSound() {
        if(this.soundEnabled && this.mediaPlayer != null && !this.mediaPlayer.isPlaying() && this.soundReady) {
            this.mediaPlayer.start();
            // Cleared after starting, so repeated calls do nothing until stopSound re-prepares the
            // player.
            this.soundReady = false;
        }

    }

    public void stopSound() {
        if(this.mediaPlayer != null && this.mediaPlayer.isPlaying()) {
            // A stopped MediaPlayer must be prepared again before start, so a failed prepare
            // leaves soundReady false and playSound then refuses to start.
            this.mediaPlayer.stop();
            this.wasPlayingSound = false;

            try {
                this.mediaPlayer.prepare();
                this.soundReady = true;
            } catch (IllegalStateException illegalState) {
                this.soundReady = false;
            } catch (IOException ioError) {
                this.soundReady = false;
            }
        }

    }

    public void triggerAction() {
        // Re-enters the current state, the same restart update performs when colours change.
        this.getStateMachine().getCurrent().onEnter();
    }

    public void suspendSound() {
        // Records whether sound was playing before pausing, so resumeSound knows whether to
        // restart it.
        this.wasPlayingSound = this.mediaPlayer.isPlaying();
        this.pauseSound();
    }

    public void resumeSound() {
        if(this.wasPlayingSound) {
            this.startSound();
            // Cleared after one use, so a second resume without a new suspend does nothing.
            this.wasPlayingSound = false;
        }

    }

    public BezierPath getLookPath() {
        return this.lookPath;
    }

    public WallpaperStateMachine getStateMachine() {
        return this.stateMachine;
    }

}
