package com.cyretro.synchrotone.core.fx;

/** Create a ringbuffer of a fixed number of samples
  @param _size number of samples held by the buffer
  @param pos unused */
public class RingBuffer {

  private float buffer[]; //stored samples
  private int size; //length of the buffer
  private int pos; //position in the buffer

  /**
   * The pos argument is ignored and the field starts at 0. A size of 0 makes Run throw.
   */
  public RingBuffer(int _size, int pos) {
    // store length of buffer
    size = _size;
    //init buffer
    buffer = new float[_size];
  }
  /**
   * Returns the sample written size calls earlier, so the output is delayed by size samples. It
   * returns zeros until the buffer fills.
   */
  public float Run(float inp ) {
		// input: floating point input sample
		float outp =buffer[pos];
		// output: floating point input sample, read from ringbuffer
		buffer[pos] = inp; // store sample in buffer
		pos = (pos + 1) % size; // update position
		return outp;
  }

  /**
   * Walks back from the write position over the newest size samples, wrapping at index 0. Counts
   * above the buffer length revisit the same samples.
   */
  public void apply_gain(float gain, int size) {
    int p = pos;
    while (size > 0) {
      if (p == 0) {
        p = this.size - 1;
      } else {
        p--;
      }
      buffer[p] *= gain;
      size--;
    }
  }
  public void Reset(){
    apply_gain(0,size);
  }
}
