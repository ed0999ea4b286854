/*
 * Wraps a parent LoadProvider and lets single pipeline components be overridden. Each component
 * getter returns its local field when it is non-null and otherwise asks the parent, while the
 * model loader always comes from the parent. Setters exist for the source decoder and source
 * encoder.
 */
package app.load;

import java.io.File;

import app.image.pipeline.Encoder;
import app.image.pipeline.ResourceDecoder;
import app.image.pipeline.ResourceEncoder;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.resource.transcode.ResourceTranscoder;

public class ChainedLoadProvider<A, T, Z, R> implements LoadProvider<A, T, Z, R>, Cloneable {
  /**
   * Never replaced after construction; a null parent would throw on any getter whose override is
   * unset.
   */
  private final LoadProvider<A, T, Z, R> parent;
  private Encoder<T> sourceEncoder;
  private ResourceTranscoder<Z, R> transcoder;
  private ResourceEncoder<Z> encoder;
  private ResourceDecoder<T, Z> sourceDecoder;
  private ResourceDecoder<File, Z> cacheDecoder;

  public ChainedLoadProvider(LoadProvider<A, T, Z, R> parent) {
    this.parent = parent;
  }

  @Override
  public ModelLoader<A, T> getModelLoader() {
    return parent.getModelLoader();
  }

  @Override
  public Encoder<T> getSourceEncoder() {
    // Setting an override back to null restores the parent's component.
    return sourceEncoder != null ? sourceEncoder : parent.getSourceEncoder();
  }

  @Override
  public ResourceTranscoder<Z, R> getTranscoder() {
    return transcoder != null ? transcoder : parent.getTranscoder();
  }

  @Override
  public ResourceEncoder<Z> getEncoder() {
    return encoder != null ? encoder : parent.getEncoder();
  }

  @Override
  public ResourceDecoder<T, Z> getSourceDecoder() {
    return sourceDecoder != null ? sourceDecoder : parent.getSourceDecoder();
  }

  @Override
  public ResourceDecoder<File, Z> getCacheDecoder() {
    return cacheDecoder != null ? cacheDecoder : parent.getCacheDecoder();
  }

  public void setSourceDecoder(ResourceDecoder<T, Z> sourceDecoder) {
    this.sourceDecoder = sourceDecoder;
  }

  public void setSourceEncoder(Encoder<T> sourceEncoder) {
    this.sourceEncoder = sourceEncoder;
  }

  @Override
  public ChainedLoadProvider<A, T, Z, R> clone() {
    try {
      return (ChainedLoadProvider<A, T, Z, R>) super.clone();
    } catch (CloneNotSupportedException e) {
      // Should never happen.

      throw new RuntimeException(e);
    }
  }
}
