/*
 * Holds one fuzzy match: a track map, per-track differences with their total, an integer disc
 * difference and the matched IndexDisc. Callers fill it through the setters, and compareTo ranks
 * results by the track total plus the disc difference, so sorting puts closer matches first.
 */
package com.ixrovel.offlinefreedb;

import com.ixrovel.offlinefreedb.index.IndexDisc;

public class ResultFuzzy extends Result implements Comparable<ResultFuzzy>
{

  private int[] trackMap;
  private double[] trackDifference;
  /**
   * Kept apart from trackDifference; setting that array does not update this total.
   */
  private double trackDifferenceTotal;
  private int discDifferenceTotal;
  private IndexDisc indexDisc;

  public double getTrackDifferenceTotal()
  {
    return trackDifferenceTotal;
  }

  public void setTrackDifferenceTotal(double difference)
  {
    trackDifferenceTotal = difference;
  }

  public int[] getTrackMap()
  {
    return trackMap;
  }

  public void setTrackMap(int[] trackMap)
  {
    this.trackMap = trackMap;
  }

  public double[] getTrackDifference()
  {
    return trackDifference;
  }

  public void setTrackDifference(double[] trackDifference)
  {
    this.trackDifference = trackDifference;
  }

  public int getDiscDifferenceTotal()
  {
    return discDifferenceTotal;
  }

  public void setDiscDifferenceTotal(int discDifferenceTotal)
  {
    this.discDifferenceTotal = discDifferenceTotal;
  }

  public IndexDisc getIndexDisc()
  {
    return indexDisc;
  }

  public void setIndexDisc(IndexDisc indexTrackFrameOffset)
  {
    this.indexDisc = indexTrackFrameOffset;
  }

  // Orders by the combined track and disc difference, smallest first.
  @Override
  public int compareTo(final ResultFuzzy o2)
  {
    // The int disc difference widens to double before adding. For example, 1.5 + 2 = 3.5 against
    // 3.0 gives a positive result, so the first result sorts after. Equal sums return 0.
    return Double.compare(trackDifferenceTotal + discDifferenceTotal, o2.trackDifferenceTotal + o2.discDifferenceTotal);
  }

}
