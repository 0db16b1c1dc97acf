/*
 * An EU subclass built by passing true to EU's constructor.
 */
package jalvozo.parsing;

public class NA extends EU
{
  public NA()
  {
    super(true);
  }
  
  public static void main(String args[])
  {
  }
}
