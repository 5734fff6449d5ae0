/*
 * Plays one sound resource at a time through the MIDP media API. play reuses a cached Player if
 * there is one, or builds one with createPlayer, which picks a MIME type from the resource type
 * and registers the shared listener. It then sets the loop count and volume, starts the player and
 * records it in currentPlayer. While currentPlayer is set, further play calls are ignored;
 * playerUpdate or stop clears it.
 */
import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

public final class SoundPlayer implements PlayerListener
{
  public static boolean soundEnabled = true;
  public static boolean musicEnabled = true;
  
  private static Player currentPlayer = null;
  private static Hashtable playerCache = null;
  /**
   * The single listener registered on every created player, so all playback events reach
   * playerUpdate.
   */
  private static SoundPlayer instance = new SoundPlayer();
  
  private SoundPlayer()
  {
  }
  
  public static void setSoundEnabled( boolean enabled )
  {
    soundEnabled = enabled;
  }
  
  public static void setMusicEnabled( boolean enabled )
  {
    musicEnabled = enabled;
  }
  
  private static Player createPlayer( int soundId )
  {
    Player newPlayer = null;
    InputStream is = null;
    
    // The resource type decides the MIME type; anything not MIDI or MP3 is played as WAV
    int resourceType = GameMenu.extractType( soundId );
    String mimeType = null;
    if ( resourceType == 184549376 )
    {
      mimeType = "audio/midi";
    }
    else if ( resourceType == 167772160 )
    {
      mimeType = "audio/mpeg";
    }
    else
    {
      mimeType = "audio/x-wav";
    }
    
    try
    {
      is = GameMenu.openResource( soundId );
      newPlayer = Manager.createPlayer( is, mimeType );
      
      newPlayer.addPlayerListener( instance );
    }
    catch ( Exception e )
    {
      try
      {
        // Closes the stream only when no player was built from it; otherwise the stream is left
        // with the new player.
        if ( newPlayer == null && is != null ) is.close();
      }
      catch ( Exception ex )
      {
      }
    }
    
    return newPlayer;
  }
  
  public static void play( int soundId, int loopCount )
  {
    if ( soundEnabled == false )
    {
      return;
    }
    
    if ( soundId == 0 )
    {
      return;
    }
    
    // A request made while another sound is active is dropped, not queued.
    if ( currentPlayer != null )
    {
      return;
    }
    
    Player player = null;
    if ( playerCache != null  )
    {
      Integer key = new Integer( soundId );
      player = ( Player )playerCache.get( key );
    }
    
    if ( player == null )
    {
      player = createPlayer( soundId );
    }
    
    try
    {
      // A count of 1 keeps the player's default of one play; 3 plays three times; 0 becomes -1.
      if ( loopCount != 1 )
      {
        // A loop count of 0 means loop forever
        if ( loopCount == 0 )
        {
          loopCount = -1;
        }
        player.setLoopCount( loopCount );
      }
      
      // Volume failures are swallowed so the sound still starts at its default level.
      try
      {
        // Controls are only available once the player is realized, so this must come before
        // getControl.
        player.realize();
        
        VolumeControl vc;
        vc = ( VolumeControl )player.getControl( "VolumeControl" );
        if( vc != null )
        {
          vc.setLevel( 75 );
          System.out.println( "VC: 75" );
        }
      }
      catch ( Exception e )
      {
      }
      
      player.start();
      
      // Set only after start succeeds, so a failed start leaves the slot free.
      currentPlayer = player;
    }
    catch ( Exception e )
    {
      if ( player != null ) player.close();
    }
  }
  
  public final void playerUpdate( Player p, String e, Object obj )
  {
    if ( e == PlayerListener.STOPPED || e == PlayerListener.END_OF_MEDIA || e == PlayerListener.ERROR )
    {
      // Another player's event closes that player but leaves the current slot alone.
      if ( p == currentPlayer )
      {
        currentPlayer = null;
      }
      try
      {
        p.close();
      }
      catch ( Exception ex )
      {
      }
    }
  }
  
  public static void stop()
  {
    if ( currentPlayer != null )
    {
      try
      {
        currentPlayer.stop();
      }
      catch ( Exception e )
      {
      }
      // Cleared here rather than waiting for the STOPPED event, so play can start a new sound at
      // once.
      currentPlayer = null;
    }
  }
  
  public static void evictPlayer( int soundId )
  {
    // A soundId of 0 means no sound, as in play.
    if ( soundId != 0 && playerCache != null )
    {
      Integer key = new Integer( soundId );
      Player player = ( Player )playerCache.remove( key );
      if ( player != null )
      {
        player.close();
      }
    }
  }
}
