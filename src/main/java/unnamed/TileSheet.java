/*
 * Sprite sheet: one image cut into a grid of equal frames, plus a PackedFrames entry per frame
 * that can animate it. Both loaders parse the same binary atlas and differ only in where the image
 * and data come from. The atlas holds a signature, version byte 1, four shorts for frame size,
 * columns and count, then the entries. frameOrder maps each frame slot to the grid cell actually
 * drawn: it starts as identity, advanceFrames rewrites it from animated entries as their deadlines
 * pass, and draw looks cells up through it.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

public class TileSheet {
   GameImage image;
   int frameWidth;
   int frameHeight;
   int columns;
   int count;
   PackedFrames[] frames;
   /**
    * One slot per entry in frames; draw rejects slots past its end.
    */
   int[] frameOrder;

   public TileSheet(GameImage img, int frameWidth, int frameHeight, int columns, int count, PackedFrames[] frames) {
      this.image = img;
      this.frameWidth = frameWidth;
      this.frameHeight = frameHeight;
      this.columns = columns;
      this.count = count;
      this.frames = frames;
      this.frameOrder = new int[frames.length];
      this.initFrames();
   }

   /**
    * Returns null if the image cannot be made, the signature or version byte does not match, or an
    * IOException stops parsing; the stream is closed in finally on every path.
    */
   public static TileSheet loadFromBytes(byte[] atlasFile, byte[] imageFile) {
      InputStream is = new ByteArrayInputStream(atlasFile);
      if(is == null) {
         return null;
      } else {
         TileSheet tileSheet = null;

         try {
            GameImage img = GameImage.fromPathOrBytes("", imageFile);
            if(img == null) {
               return null;
            }

            // file signature
            if(GameUtils.readInt(is, 0) != 1112753492) {
               return null;
            }

            if(GameUtils.readByte(is) != 1) {
               return null;
            }

            int frameWidth = GameUtils.readShort(is, 1);
            int frameHeight = GameUtils.readShort(is, 1);
            int columns = GameUtils.readShort(is, 1);
            int count = GameUtils.readShort(is, 1);
            // Entry count read as an int; each entry is six bytes followed by dataCount ints.
            int frameCount = GameUtils.readInt(is, 1);
            PackedFrames[] frames = new PackedFrames[frameCount];
            int i = 0;

            while(true) {
               if(i >= frameCount) {
                  tileSheet = new TileSheet(img, frameWidth, frameHeight, columns, count, frames);
                  break;
               }

               int enabled = GameUtils.readByte(is);
               int capacity = GameUtils.readByte(is);
               int group = GameUtils.readByte(is);
               int unit = GameUtils.readByte(is);
               int extra = GameUtils.readByte(is);
               int dataCount = GameUtils.readByte(is);
               int[] subResults = null;
               // Entries with dataCount 0 keep a null data array.
               if(dataCount != 0) {
                  subResults = new int[dataCount];

                  for(int j = 0; j < dataCount; ++j) {
                     subResults[j] = GameUtils.readInt(is, 1);
                  }
               }

               frames[i] = new PackedFrames(enabled, capacity, group, unit, extra, subResults);
               ++i;
            }
         } catch (IOException e) {
            e.printStackTrace();
         } finally {
            try {
               is.close();
            } catch (IOException closeError) {
               closeError.printStackTrace();
            }

         }

         return tileSheet;
      }
   }

   /**
    * Same format as loadFromBytes, but the atlas is read with Class.getResourceAsStream on path
    * and the image is path plus ".png"; a missing resource returns null before the image is
    * loaded.
    */
   public static TileSheet loadFromResource(String path) {
      InputStream is = "".getClass().getResourceAsStream(path);
      if(is == null) {
         return null;
      } else {
         TileSheet tileSheet = null;

         try {
            GameImage img = GameImage.fromPathOrBytes(path + ".png", null);
            if(img == null) {
               return null;
            }

            // file signature
            if(GameUtils.readInt(is, 0) != 1112753492) {
               return null;
            }

            if(GameUtils.readByte(is) != 1) {
               return null;
            }

            int frameWidth = GameUtils.readShort(is, 1);
            int frameHeight = GameUtils.readShort(is, 1);
            int columns = GameUtils.readShort(is, 1);
            int count = GameUtils.readShort(is, 1);
            int frameCount = GameUtils.readInt(is, 1);
            PackedFrames[] frames = new PackedFrames[frameCount];
            int i = 0;

            while(true) {
               if(i >= frameCount) {
                  tileSheet = new TileSheet(img, frameWidth, frameHeight, columns, count, frames);
                  break;
               }

               int enabled = GameUtils.readByte(is);
               int capacity = GameUtils.readByte(is);
               int group = GameUtils.readByte(is);
               int unit = GameUtils.readByte(is);
               int extra = GameUtils.readByte(is);
               int dataCount = GameUtils.readByte(is);
               int[] subResults = null;
               if(dataCount != 0) {
                  subResults = new int[dataCount];

                  for(int j = 0; j < dataCount; ++j) {
                     subResults[j] = GameUtils.readInt(is, 1);
                  }
               }

               frames[i] = new PackedFrames(enabled, capacity, group, unit, extra, subResults);
               ++i;
            }
         } catch (IOException e) {
            e.printStackTrace();
         } finally {
            try {
               is.close();
            } catch (IOException closeError) {
               closeError.printStackTrace();
            }

         }

         return tileSheet;
      }
   }

   public void initFrames() {
      // frameOrder[i] = i++ stores i in slot i before incrementing, giving 0, 1, 2 and so on.
      for(int i = 0; i < this.frameOrder.length; this.frameOrder[i] = i++) {
         ;
      }

   }

   /**
    * Rewinds each animated entry to step 0 and marks it unstarted with timestamp -1, so the next
    * advanceFrames restarts it; entries with no data only get their slot reset.
    */
   public void resetFrames() {
      for(int i = 0; i < this.frames.length; ++i) {
         PackedFrames entry = this.frames[i];
         if(entry.getLength() != 0) {
            entry.setIndex(0);
            entry.setTimestamp(-1L);
         }

         this.frameOrder[i] = i;
      }

   }

   public void advanceFrames() {
      for(int i = 0; i < this.frames.length; ++i) {
         PackedFrames entry = this.frames[i];
         if(entry.getLength() != 0) {
            // First call after a reset: show the entry's first step and schedule the next change
            // lowWord later on the GameUtils.now clock.
            if(entry.getTimestamp() == -1L) {
               entry.setIndex(0);
               int highWord = entry.getHighWord();
               int lowWord = entry.getLowWord();
               entry.setTimestamp(GameUtils.now() + (long)lowWord);
               this.frameOrder[i] = highWord;
            } else if(GameUtils.now() >= entry.getTimestamp()) {
               entry.advance();
               int highWord = entry.getHighWord();
               int lowWord = entry.getLowWord();
               entry.setTimestamp(GameUtils.now() + (long)lowWord);
               this.frameOrder[i] = highWord;
            }
         }
      }

   }

   public final PackedFrames getFrame(int index) {
      if(this.frames == null) {
         return null;
      } else {
         // Negative or too-large indexes give null instead of throwing.
         return index >= 0 && index < this.frames.length?this.frames[index]:null;
      }
   }

   public final void draw(ScreenGraphics g, int x, int y, int frame, int transform) {
      int z = frame;
      // Slots past the end are skipped silently; a negative frame still throws when indexing.
      if(z > this.frameOrder.length - 1) {
    	  return;
      }
      int frameIdx = this.frameOrder[z];
      int clipX = g.getClipX();
      int clipY = g.getClipY();
      int clipWidth = g.getClipWidth();
      int clipHeight = g.getClipHeight();
      // The cell comes from a row-major index: with 4 columns and 16 by 16 frames, index 6 sits at
      // (32, 16).
      int imageX = frameIdx % this.columns * this.frameWidth;
      int imageY = frameIdx / this.columns * this.frameHeight;
      // clipRect narrows the caller's clip to one frame so neighbouring cells stay hidden, and the
      // saved clip is restored after drawing.
      g.clipRect(x, y, this.frameWidth, this.frameHeight);
      g.drawRegion(this.image, imageX, imageY, this.frameWidth, this.frameHeight, transform, x, y, 20);
      g.setClip(clipX, clipY, clipWidth, clipHeight);
   }

   public void release() {
	  this.image = null;
   }
}
