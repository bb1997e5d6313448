/*
 * Holds one serialized LED frame: the mode-table bytes, one byte array per color set, the
 * offset-table bytes, and a restart flag. The fields are final references, but the arrays they
 * point to can still be modified. toString lists every array through AppEnvironment.formatBytes
 * for logging.
 */
package led;

import app.util.AppEnvironment;

public class ProgrammableLedData {
   public final boolean forceRestart;
   public final byte[] colorModeData;
   public final byte[][] colorSetData;
   public final byte[] offsetModeData;

   public ProgrammableLedData(byte[] colorModeData, byte[][] colorSetData, byte[] offsetModeData, boolean forceRestart) {
      this.colorModeData = colorModeData;
      this.colorSetData = colorSetData;
      this.offsetModeData = offsetModeData;
      this.forceRestart = forceRestart;
   }

   @Override
   public String toString() {
      StringBuffer stringBuffer = new StringBuffer();
      stringBuffer.append("ProgrammableLedData{\n");
      stringBuffer.append("\tmColorModeData=");
      stringBuffer.append(AppEnvironment.formatBytes(this.colorModeData));
      stringBuffer.append(",\n");

      // Writes one line per color set, indexed from 0; a null colorSetData throws
      // NullPointerException here.
      for(int i = 0; i < this.colorSetData.length; ++i) {
         stringBuffer.append("\tmColorSetData[");
         stringBuffer.append(i);
         stringBuffer.append("]=");
         stringBuffer.append(AppEnvironment.formatBytes(this.colorSetData[i]));
         stringBuffer.append(",\n");
      }

      stringBuffer.append("\tmOffsetModeData=").append(AppEnvironment.formatBytes(this.offsetModeData)).append(",\n").append("\tmForceRestart=").append(this.forceRestart).append(",\n").append("}");
      return stringBuffer.toString();
   }
}
