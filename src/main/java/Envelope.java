/**
 * A piecewise-linear envelope: step returns one value per call, moving between (time, value)
 * points in 15-bit fixed point. Times are fractions of 65536 of the duration passed to step. reset
 * must run before each new pass. The default has two points rising from 0 to 65535, and readPoints
 * or decode replaces them with points from the stream.
 */
final class Envelope {
   int end;
   int form;
   private int pointCount = 2;
   private int[] values;
   private int pointIndex;
   private int step;
   private int[] times = new int[2];
   private int segmentEnd;
   int start;
   private int position;
   private int currentValue;

   final void readPoints(ByteStream stream) {
      this.pointCount = stream.readUnsignedByte((byte)10);
      this.times = new int[this.pointCount];
      this.values = new int[this.pointCount];

      for (int i = 0; i < this.pointCount; ++i) {
         this.times[i] = stream.readUnsignedShort(false);
         this.values[i] = stream.readUnsignedShort(false);
      }

   }

   final void reset() {
      this.segmentEnd = 0;
      this.pointIndex = 0;
      this.step = 0;
      this.currentValue = 0;
      this.position = 0;
   }

   /**
    * When position reaches segmentEnd, the value jumps to the current point and a per-call
    * increment toward the next point is computed; the last point is held. The value returned is
    * the one before the increment. For example, with duration 100 and the default points, the
    * first call returns 0, segmentEnd becomes 99 and the increment is (65535<<15)/99.
    */
   final int step(int duration) {
      if (this.position >= this.segmentEnd) {
         this.currentValue = this.values[this.pointIndex++] << 15;
         if (this.pointIndex >= this.pointCount) {
            this.pointIndex = this.pointCount - 1;
         }

         this.segmentEnd = (int)(this.times[this.pointIndex] / 65536.0D * duration);
         // If the new segmentEnd isn't past position, step keeps its earlier increment.
         if (this.segmentEnd > this.position) {
            this.step = ((this.values[this.pointIndex] << 15) - this.currentValue) / (this.segmentEnd - this.position);
         }
      }

      this.currentValue += this.step;
      ++this.position;
      return this.currentValue - this.step >> 15;
   }

   final void decode(ByteStream stream) {
      this.form = stream.readUnsignedByte((byte)10);
      this.start = stream.readInt(-25525);
      this.end = stream.readInt(-25525);
      this.readPoints(stream);
   }

   public Envelope() {
      this.values = new int[2];
      this.times[0] = 0;
      this.times[1] = '\uffff';
      this.values[0] = 0;
      this.values[1] = '\uffff';
   }
}
