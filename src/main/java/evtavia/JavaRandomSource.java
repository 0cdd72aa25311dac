package evtavia;

import java.util.Random;
import java.util.concurrent.ThreadLocalRandom;

import checks.NullChecks;

import random.RandomSource;

/**
 * Returns the calling thread's ThreadLocalRandom. The result must not be handed to other threads.
 */
public final class JavaRandomSource extends RandomSource {
    @Override
    public final Random createRandom() {
        ThreadLocalRandom random = ThreadLocalRandom.current();
        NullChecks.checkValueNotNull(random, "current()");
        return random;
    }
}
