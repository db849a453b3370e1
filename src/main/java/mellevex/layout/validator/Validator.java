package mellevex.layout.validator;

/**
 * Checks the values of a record.
 */
public class Validator {
}
