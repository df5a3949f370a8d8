/*
 * Holds a memory size as a non-negative byte count, with factories that scale an int by binary
 * multipliers and a toString that prints the value in the largest unit it reaches. Every factory
 * and multiplyBy goes through the canonical constructor, so a negative result is refused there.
 */
package org.galdevo.stream.utils;

/**
 * Represents a memory value.
 *
 */
public record MemoryUnit(long bytes) {
    public static final MemoryUnit ZERO = new MemoryUnit(0L);

    public enum Unit {
        KB(1024L),
        MB(1024L * 1024L),
        GB(1024L * 1024L * 1024L),
        TB(1024L * 1024L * 1024L * 1024L);

        private final long multiplier;

        Unit(long bytes) {
            this.multiplier = bytes;
        }

        public long getMultiplier() {
            return multiplier;
        }

        /**
         * The int is widened to long before multiplying, so 3 on MB gives 3145728 bytes; a
         * negative amount gives a negative count that the record constructor refuses.
         */
        public long multiply(int amount) {
            return amount * multiplier;
        }
    }

    public MemoryUnit{
        if (bytes < 0){
            throw new IllegalArgumentException("Memory unit represents bytes value " +
                    "and cannot be negative");
        }
    }

    public static MemoryUnit ofBytes(long bytes) {
        return new MemoryUnit(bytes);
    }

    public static MemoryUnit ofKiloBytes(int kiloBytes) {
        return new MemoryUnit(Unit.KB.multiply(kiloBytes));
    }

    public static MemoryUnit ofMegaBytes(int megaBytes) {
        return new MemoryUnit(Unit.MB.multiply(megaBytes));
    }

    public static MemoryUnit ofGigaBytes(int gigaBytes) {
        return new MemoryUnit(Unit.GB.multiply(gigaBytes));
    }

    public static MemoryUnit ofTeraBytes(int teraBytes) {
        return new MemoryUnit(Unit.TB.multiply(teraBytes));
    }

    @Override
    public String toString() {
        // Zero matches none of these ranges and falls through to the TB branch, printing 0TB.
        if (bytes > 0 && bytes < Unit.KB.multiplier) {
            return bytes + "B";
        }
        if (bytes >= Unit.KB.multiplier && bytes < Unit.MB.multiplier) {
            return divide(bytes, Unit.KB);
        }
        if (bytes >= Unit.MB.multiplier && bytes < Unit.GB.multiplier) {
            return divide(bytes, Unit.MB);
        }
        if (bytes >= Unit.GB.multiplier && bytes < Unit.TB.multiplier) {
            return divide(bytes, Unit.GB);
        }
        return divide(bytes, Unit.TB);
    }

    public MemoryUnit multiplyBy(int multiplier){
        return MemoryUnit.ofBytes(bytes * multiplier);
    }

    private String divide(long value, Unit unit) {
        // A non-zero remainder switches to two-decimal output: 1536 bytes gives 1.50KB, while 2048
        // bytes gives 2KB.
        long decimal = value % unit.multiplier;
        if (decimal > 0) {
            return String.format("%.2f%s", (double) value / unit.multiplier, unit.name());
        } else {
            return String.format("%d%s", value / unit.multiplier, unit.name());
        }
    }
}
