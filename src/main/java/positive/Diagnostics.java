/*
 * Keeps lifetime counters for matches, rounds, places, skipped turns and exceptions, reads them
 * from and writes them to a data file of nine ints, and formats them as a text report. The counts
 * indexes are fixed: 0 matches, 1 matches with a skipped turn, 2 matches with an exception, 3
 * rounds, 4 rounds with a skipped turn, 5 rounds with an exception, and 6 to 8 first to third
 * places. load should run before any record call, since a successful load replaces the whole
 * counts object and drops earlier increments.
 */
package positive;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import robocode.RobocodeFileOutputStream;

public final class Diagnostics {
   private static SegmentCounts stats = new SegmentCounts();
   /**
    * The per-match flags are only ever set, so each match counter rises at most once while the
    * class stays loaded; the per-round flags are cleared in recordRoundEnd.
    */
   private static boolean skippedThisMatch = false;
   private static boolean skippedThisRound = false;
   private static boolean exceptionThisMatch = false;
   private static boolean exceptionThisRound = false;

   public static void load(Portia portia) {
      try (FileInputStream stream = new FileInputStream(portia.getDataFile("statistics.dat"))) {
         ObjectInputStream input = new ObjectInputStream(stream);
         int[] values = new int[9];

         for(int i = 0; i < values.length; ++i) {
            values[i] = input.readInt();
         }

         // Assigned only after all nine ints are read, so a short or damaged file leaves the
         // existing counts in place.
         stats = new SegmentCounts(values);
         input.close();
      } catch (FileNotFoundException e) {
         System.out.println("FileNotFoundException");
      } catch (IOException e) {
         System.out.println("IOException");
      }

   }

   public static void save(Portia portia) {
      try (RobocodeFileOutputStream stream = new RobocodeFileOutputStream(portia.getDataFile("statistics.dat"))) {
         ObjectOutputStream output = new ObjectOutputStream(stream);
         int[] values = stats.counts;

         for(int i = 0; i < values.length; ++i) {
            // Writes as many ints as the counts array holds; load reads back exactly nine, in the
            // same order.
            output.writeInt(values[i]);
         }

         output.flush();
         output.close();
      } catch (IOException e) {
         System.out.println("IOException");
         e.printStackTrace();
      }

   }

   public static void recordMatch() {
      ++stats.counts[0];
   }

   public static void recordRoundEnd(int place) {
      skippedThisRound = false;
      exceptionThisRound = false;
      ++stats.counts[3];
      // Place 0 counts as first; places beyond 2 count only toward the round total.
      if(place == 0) {
         ++stats.counts[6];
      } else if(place == 1) {
         ++stats.counts[7];
      } else if(place == 2) {
         ++stats.counts[8];
      }

   }

   public static void recordSkipped() {
      if(!skippedThisMatch) {
         skippedThisMatch = true;
         ++stats.counts[1];
      }

      if(!skippedThisRound) {
         skippedThisRound = true;
         ++stats.counts[4];
      }

   }

   public static void recordException() {
      if(!exceptionThisMatch) {
         exceptionThisMatch = true;
         ++stats.counts[2];
      }

      if(!exceptionThisRound) {
         exceptionThisRound = true;
         ++stats.counts[5];
      }

   }

   public static String describe() {
      String text = "Total, all-game statistics for Portia:\r\n";
      text = new StringBuilder(String.valueOf(text)).append("- Matches fought: ").append(stats.counts[0]).append("\r\n").toString();
      text = new StringBuilder(String.valueOf(text)).append("- Rounds fought: ").append(stats.counts[3]).append("\r\n").toString();
      text = new StringBuilder(String.valueOf(text)).append("- 1st places: ").append(stats.counts[6]).append(percentage(stats.counts[6], stats.counts[3])).append("\r\n").toString();
      text = new StringBuilder(String.valueOf(text)).append("- 2nd places: ").append(stats.counts[7]).append(percentage(stats.counts[7], stats.counts[3])).append("\r\n").toString();
      text = new StringBuilder(String.valueOf(text)).append("- 3rd places: ").append(stats.counts[8]).append(percentage(stats.counts[8], stats.counts[3])).append("\r\n").toString();
      text = new StringBuilder(String.valueOf(text)).append("- Rounds one or more turns was skipped: ").append(stats.counts[4]).append("\r\n").toString();
      text = new StringBuilder(String.valueOf(text)).append("- Matches one or more turns was skipped: ").append(stats.counts[1]).append("\r\n").toString();
      text = new StringBuilder(String.valueOf(text)).append("- Rounds one or more strange exceptions were thrown: ").append(stats.counts[5]).append("\r\n").toString();
      text = new StringBuilder(String.valueOf(text)).append("- Matches one or more strange exceptions were thrown: ").append(stats.counts[2]).append("\r\n").toString();
      return text;
   }

   private static String percentage(int part, int total) {
      String result = "";
      // A zero total returns an empty string rather than dividing by zero; 3 of 12 gives "
      // (25.0%)".
      if(total > 0) {
         result = new StringBuilder(" (").append(part * 100.0D / total).append("%)").toString();
      }

      return result;
   }
}
