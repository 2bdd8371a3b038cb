package uts.sdk.modules.handwritingStorage;

public final class R
{
  private R()
  {
  }
}
