package app.experiments;

/** An Exception that is thrown whenever an Experiment cannot be executed for some reason. */
public class ExperimentException extends Exception {

    /**
     * Thrown when an experiment cannot be run or its data cannot be read.
     */
    public ExperimentException(String message) {
        super(message);
    }

    public ExperimentException(String message, Exception cause) {
        super(message, cause);
    }
}
