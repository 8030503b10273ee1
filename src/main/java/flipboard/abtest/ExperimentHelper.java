package flipboard.abtest;

/**
 * Buckets users into experiment groups.
 */
public final class ExperimentHelper {

    /**
     * True when the key falls into [lowerBound, upperBound] of the experiment's buckets. The bucket,
     * 1 to scale, is a stable hash of the experiment id and the key, so a user keeps its group.
     */
    public static boolean isInBucketRange(int experimentId, String key, int scale, int lowerBound, int upperBound) {
        // floorMod keeps the bucket in range for a negative hash: hash -7 with scale 10 gives 3,
        // so bucket 4.
        int bucket = Math.floorMod((experimentId + ":" + key).hashCode(), scale) + 1;
        return bucket >= lowerBound && bucket <= upperBound;
    }
}
