/*
 * Picks values at random in proportion to their weights by storing each value under the running
 * total of weights in a sorted map.
 */
package com.b.a.weighted;

import java.util.NavigableMap;
import java.util.Random;
import java.util.TreeMap;

public class WeightedRandom<E> {
    private final NavigableMap<Double, E> weights = new TreeMap<Double, E>();
    private double totalWeight = 0;
    private final Random random;

    public WeightedRandom(Random random) {
        this.random = random;
    }

    public WeightedRandom() {
        this(new Random());
    }


    public void add(double weight, E value) {
        if (weight <= 0) {
            return;
        }
        totalWeight += weight;
        weights.put(totalWeight, value);
    }

    /**
     * With weights 1 and 3 the keys are 1.0 and 4.0. A draw in [0, 4) takes the first key at or
     * above it, so the first value wins for draws up to 1.0, about a quarter of the time.
     */
    public E next() {
        double result = random.nextDouble() * totalWeight;
        return weights.ceilingEntry(result).getValue();
    }
}
