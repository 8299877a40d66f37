/*
 * Builds, once when the class loads, seventeen lists of precomputed path segments indexed by
 * rounded velocity from -8 to 8, and hands out the list for a given velocity. Each packed code is
 * decoded into one segment. Only codes whose listed flag is set go into a bin, while every segment
 * can serve as a link target for another. A second pass wires the links after all segments exist,
 * so a code may point to a segment decoded later.
 */
package positive;

import java.util.ArrayList;

public final class BinTable {
   private static ItemList[] bins;
   private static final int[] PACKED_CODES;

   static {
      PACKED_CODES = new int[]{8262, 8265, 8268, 19288, 30308, 41328, 52348, 63368, 74388, 118435, 107421, 142575, 131357, 160391, 149581, 173534, 185638, 194478, 173531, 206575, 217587, 228599, 239611, 250623, 261635, 272645, 269857, 291890, 308414, 264417, 319498, 336022, 313922, 357986, 374510, 341530, 385594, 402118, 380018, 424082, 440606, 454378, 454383, 465403, 476423, 487443, 498463, 509483, 520503, 531523, 548049, 548052, 570089, 570092, 581112, 592132, 603152, 614172, 455675, 643155, 654170, 665395, 676619, 687843, 699067, 710291, 727023, 732128, 742744, 758868, 769484, 453091, 783371, 794386, 805203, 816019, 826835, 837651, 848467, 864791, 870712, 882144, 899084, 910516, 255311, 930417, 937224, 951648, 965596, 630698, 983210, 994223, 1010743, 1016247, 1032767, 1043779, 1054791, 1065803, 1076813, 1087820, 1098828, 118444, 1120908, 107415, 1142915, 1153925, 1192487, 1175957, 1181472, 1190864, 1205016, 1213456, 1226103, 1237115, 1248127, 1259139, 1276475, 1288439, 1299655, 1310869, 1346084, 1323515, 1337867, 1348276, 1357801, 1368824, 1379839, 1390851, 1405875, 1417091, 1426605, 3236, 1447493, 1463947, 2760, 1477756, 1494551, 3573, 1512769, 1523783, 1540301, 169114, 1557130, 1573654, 166938, 1588002, 1604526, 8257, 8252, 1627600, 1638612, 1649624, 1660636, 1671648, 1682660, 1726747, 1715725, 1750911, 1739693, 1768727, 1757917, 1781806, 1793910, 1802750, 1781811, 1814863, 1825883, 1836903, 1847923, 1858943, 1869963, 1880983, 1878195, 1900226, 1916750, 1872755, 1927834, 1944358, 1922258, 1966322, 1982846, 1949866, 1993930, 2010454, 1988354, 2032418, 2048942, 2062778, 2062775, 2073787, 2084799, 2095811, 2106823, 2117835, 2128847, 2139857, 2156377, 2156372, 2178401, 2178396, 2189408, 2200420, 2211432, 2222444, 2064067, 2251539, 2262554, 2273771, 2284987, 2296203, 2307419, 2318635, 2335357, 2340448, 2351048, 2367156, 2377756, 2061483, 2391755, 2402770, 2413579, 2424387, 2435195, 2446003, 2456811, 2473125, 2479032, 2490448, 2507372, 2518788, 1863639, 2538737, 2545528, 2559936, 2573868, 2238970, 2591482, 2602503, 2619031, 2624543, 2641071, 2652091, 2663111, 2674131, 2685151, 2696172, 2707196, 1726732, 2729180, 1715735, 2751243, 2762263, 2800815, 2784295, 2789792, 2799168, 2813304, 2821728, 2834383, 2845403, 2856423, 2867443, 2884787, 2896759, 2907983, 2919207, 2954436, 2931859, 2946201, 2956596, 2966113, 2977120, 2988143, 2999163, 3014195, 3025419, 3034943, 3220, 3055805, 3072267, 2744, 3086060, 3102863, 3565, 3121089, 3132111, 3148639, 1777386, 3165402, 3181926, 1775210, 3196274, 3212798};
      // Bins are built once per class load.
      if(bins == null) {
         bins = new ItemList[17];

         int i;
         for(i = 0; i < bins.length; ++i) {
            bins[i] = new ItemList();
         }

         // Kept by code index so the second pass can resolve link targets by position.
         PathSegment[] segments = new PathSegment[PACKED_CODES.length];

         // Each code packs, from the lowest digit up: speed offset (base 4), bin (base 17),
         // turn in quarter steps (base 81), listed flag (base 2), and the index of the linked segment.
         for(i = 0; i < PACKED_CODES.length; ++i) {
            int code;
            int offset = (code = PACKED_CODES[i]) % 4;
            int rest;
            int bin = (rest = code / 4) % 17 - 8;
            int upper;
            // The turn field spans 0 to 80, so the turn runs from -10 to 10 in steps of 0.25.
            double turn = ((upper = rest / 17) % 81 - 40) / 4.0D;
            boolean listed = upper / 81 % 2 == 1;
            double speed;
            // Speed is derived from the bin and the offset: bin 3 with offset 1 gives 3 - 2 + 1 =
            // 2, and bin -3 with offset 1 gives -3 + 2 - 1 = -2. Bin 0 falls in the second branch
            // and gives 2 - offset.
            if(bin > 0) {
               speed = bin - 2 + offset;
            } else {
               speed = bin + 2 - offset;
            }

            PathSegment segment = new PathSegment(bin, speed, speed, turn, null);
            segments[i] = segment;
            if(listed) {
               bins[bin + 8].items.add(segment);
            }
         }

         // 11016 is 4 * 17 * 81 * 2, the product of the lower field sizes, so the quotient is the
         // link index. A code that names its own index leaves the link unset.
         for(i = 0; i < PACKED_CODES.length; ++i) {
            int target;
            if((target = PACKED_CODES[i] / 11016) != i) {
               segments[i].link = segments[target];
            }
         }
      }

   }

   /**
    * The velocity is rounded and shifted by 8, so it must round into -8 to 8; for example 5.6
    * picks bins[14]. The returned list is the shared one, not a copy.
    */
   public static ArrayList getBin(double velocity) {
      return bins[(int)Math.round(velocity) + 8].items;
   }
}
