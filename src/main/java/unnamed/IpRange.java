package unnamed;

/**
 * One labelled address range; start and end are kept as doubles.
 */
final class IpRange {
    public double start;
    public double end;
    public String label;

    public IpRange(double start, double end, String label) {
        this.start = start;
        this.end = end;
        this.label = label;
    }
}
