package jalvozo.parsing;

public class WC extends EU
{
    public WC()
    {
        // Builds an EU instance with its boolean flag set to false, which registers WC.
        super(false);
    }

    public static void main(String[] args)
    {
    }
}
