package unnamed;

final class LabeledPoint {
    public double x;
    public double y;
    public String label;

    public LabeledPoint(double x, double y, String label) {
        this.x = x;
        this.y = y;
        this.label = label;
    }
}
