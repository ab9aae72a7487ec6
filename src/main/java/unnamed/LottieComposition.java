/*
 * Holds the data of one parsed animation: canvas bounds, the frame range and rate, layer models,
 * precomposition layer lists, images and characters. All of these are assigned together by
 * initialize, which must run before any lookup or timing method, because until then those fields
 * are null or zero. Frame values combine into timing: getDurationFrames subtracts start from end,
 * and getDurationMs divides that by the rate. The modification counter, warning set and
 * performance tracker are created in the constructor and last for the object's whole life.
 */
package unnamed;

import android.graphics.Rect;

import java.util.HashSet;
import java.util.List;
import java.util.Map;

public class LottieComposition {

  private float startFrame;
  private Map precomps;
  private ImageAssetStore imageAssets;
  private Rect bounds;
  private final PerformanceTracker performanceTracker;
  /**
   * A set, so adding the same warning text twice keeps only one entry.
   */
  private final HashSet<String> warnings;
  private List layerModels;
  private float endFrame;
  private float frameRate;
  private Map images;

  private Map characters;

  private LayerSparseArray layerSparseArray;

  private List layers;

  private boolean trackingPerformance;

  /**
   * Starts at zero and changes only through incrementModCount; a negative delta lowers it.
   */
  private int modCount;


  public LottieComposition() {
    performanceTracker = new PerformanceTracker();
    warnings = new HashSet<>();
    modCount = 0;
  }

  /**
   * Stores every argument by reference in one step and replaces any earlier values, so calling it
   * again swaps the whole composition.
   */
  public void initialize(Rect bounds, float startFrame, float endFrame, float frameRate,
                         List layerModels, LayerSparseArray layerSparseArray, Map precomps,
                         Map images, ImageAssetStore imageAssets, Map characters, List layers) {
    this.bounds = bounds;
    this.startFrame = startFrame;
    this.endFrame = endFrame;
    this.frameRate = frameRate;
    this.layerModels = layerModels;
    this.layerSparseArray = layerSparseArray;
    this.precomps = precomps;
    this.images = images;
    this.imageAssets = imageAssets;
    this.characters = characters;
    this.layers = layers;
  }

  public Layer getLayer(String id) {
    // Scans in list order and returns the first layer whose a(id) check passes, or null when none
    // does or the list is empty; throws NullPointerException if initialize has not set layers.
    for (int i=0, count=layers.size(); i < count; i++) {
      Layer layer = (Layer) layers.get(i);
      if (layer.a(id)) {
        return layer;
      }
    }
    return null;
  }

  public ImageAssetStore getImageAssets() {
    return imageAssets;
  }

  public LayerModel getLayerModel(long id) {
    return (LayerModel) layerSparseArray.d(id);
  }

  public List getPrecompLayers(String id){
     return (List)precomps.get(id);
  }

  public Map getImages() {
    return images;
  }

  public Rect getBounds() {
    return bounds;
  }

  public float getDurationMs() {
    // Frames divided by rate gives seconds; the long cast drops the fractional millisecond before
    // widening back to float, so 100 frames at 30 per second yields 3333, not 3333.33.
    return (long) ((getDurationFrames() / frameRate) * 1000);
  }

  public int getModCount() {
    return modCount;
  }

  public void incrementModCount(int delta) {
    modCount += delta;
  }
  
  public Map getCharacters() {
    return characters;
  }

  public float getStartFrame() {
    return startFrame;
  }

  public float getEndFrame() {
    return endFrame;
  }

  /**
   * How many frames correspond to one second.
   */
  public float getFrameRate() {
    return frameRate;
  }

  public PerformanceTracker getPerformanceTracker() {
    return performanceTracker;
  }

  public boolean isTrackingPerformance() {
    return trackingPerformance;
  }

  public float getDurationFrames() {
    // Start 10 and end 70 give 60; it is negative if end lies before start.
    return endFrame - startFrame;
  }

  /**
   * Interpolates between the start and end frame by the given progress.
   */
  public float interpolateFrame(float frame) {
    return MathUtils.i(getStartFrame(), getEndFrame(), frame);
  }

  public List getLayerModels() {
    return layerModels;
  }


  public void addWarning(String warning) {
    Validator.c(warning);
    warnings.add(warning);
  }

  @Override
  public String toString() {
    final StringBuilder sb = new StringBuilder("LottieComposition:\n");
    // Each layer model contributes its own text, given a tab as argument, after the header line;
    // throws NullPointerException if initialize has not run.
    for (Object m : layerModels) {
      sb.append((((LayerModel)m).y("\t")));
    }
    return sb.toString();
  }

  public void setTrackingPerformance(boolean enable) {
    // Only stores the flag read by isTrackingPerformance; the tracker itself is switched
    // separately through setPerformanceTrackingEnabled.
    trackingPerformance = enable;
  }

  /**
   * Set if the evaluation code paths should be instrumented for performance analysis.
   */
  public void setPerformanceTrackingEnabled(boolean enabled) {
    performanceTracker.b(enabled);
  }
}
