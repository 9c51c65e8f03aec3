package com.taldezo.kalkulatormasasubur;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.os.Build;
import android.widget.RemoteViews;

import java.util.Calendar;
import java.util.Date;

/**
 * Implementation of App Widget functionality.
 */
public class SimpleAppWidget extends AppWidgetProvider {
	/**
	 * Only exactly 1 is singular. 0 and negative values give "days".
	 */
	public static String getDayUnit(long days) {
		return (days == 1) ? "day" : "days";
	}

	/**
	 * Reads the four values that "datahamil" stores. Until they are stored, the widget is left as
	 * it is.
	 */
	private void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId){
		SharedPreferences sharedPreferences = context.getSharedPreferences("HAMIL", Context.MODE_PRIVATE);
		if (!sharedPreferences.contains("SIKLUS")) {
			return;
		}
		String TanggalIni = sharedPreferences.getString("TANGGAL", "");
		// BULAN is stored 1-based; subtracting 1 gives Calendar's 0-based month.
		int BulanIni = Integer.parseInt(sharedPreferences.getString("BULAN", ""))-1;
		int TahunIni = Integer.parseInt(sharedPreferences.getString("TAHUN", ""));
		int Siklus = Integer.parseInt(sharedPreferences.getString("SIKLUS", ""));

		SharedPreferences sharedPreferencesA = context.getSharedPreferences("ISID", Context.MODE_PRIVATE);
		Boolean IsID = sharedPreferencesA.getBoolean("isID", false);//true is ID, false is EN

		//----------Perhitungan #1: Menghitung Perkiraan Haid Berikutnya ----------

		Calendar cal = Calendar.getInstance();
		// Taken before cal is changed, so minTgl is the current moment.
		Date minTgl = cal.getTime();
		// Only the date fields change, so cal keeps today's time of day and the difference below
		// comes out in whole days, give or take a daylight-saving shift, which the rounding removes.
		cal.set(Calendar.DAY_OF_MONTH, Integer.parseInt(TanggalIni));
		cal.set(Calendar.MONTH, BulanIni);
		cal.set(Calendar.YEAR, TahunIni);

		// Next period = last period start + cycle length. For example, 1 March + 28 gives 29
		// March.
		cal.add(Calendar.DAY_OF_MONTH, Siklus); //Hari haid berikutnya
		Date maxTgl = cal.getTime();

		//alasan bkin long waktu: biar dapat dihitung selisih hari-nya
		long alasan_hari= Math.round((maxTgl.getTime() - minTgl.getTime())/1000/60/60/24.0);
		System.out.println("usia kehamilan: " + alasan_hari);

		//---------- Perhitungan #2: Menentukan kapan masa subur berdasarkan haid berikutnya ----------

		String tulisandipakai = "";
		// With alasan_hari = days until the next period: 11–16 is very fertile, 8–10 and 17–21
		// moderate, 1–7 and 22 or more less fertile, 0 or below asks to check the LMP.
		if (alasan_hari > 10 && alasan_hari < 17) {
			tulisandipakai = IsID ? "Sangat\nSubur" : "Very\nFertile";
		} else if ((alasan_hari > 7 && alasan_hari < 11) || (alasan_hari > 16 && alasan_hari < 22)) {
			tulisandipakai = IsID ? "Cukup\nSubur" : "Moderately\nFertile";
		} else if ((alasan_hari > 0 && alasan_hari < 8) || (alasan_hari > 21)) {
			tulisandipakai = IsID ? "Kurang\nSubur" : "Less\nFertile";
		} else {
			tulisandipakai = IsID ? "Cek\nHPHT" : "Check\nLMP";
		}

		//---------- Perhitungan #3: Menentukan kapan ovulasi berdasarkan haid berikutnya ----------

		String textovulasi = "";
		// Ovulation is taken as 14 days before the next period. For example, 20 days left gives 6
		// days to ovulation.
		long hariOvulasi = alasan_hari-14;
		if (alasan_hari > 14){
			// cal moves back to the ovulation date only when it is today or later. Otherwise the
			// date shown stays the next period date.
			cal.add(Calendar.DAY_OF_MONTH, -14);
			// Menghitung tanggal 14 hari sebelumnya

			textovulasi = IsID ? "Ovulasi " + hariOvulasi + " hari lagi" : "Ovulation is " + hariOvulasi + " " + getDayUnit(hariOvulasi) + " away";
		} else if (alasan_hari == 14){
			cal.add(Calendar.DAY_OF_MONTH, -14);
			// Menghitung tanggal 14 hari sebelumnya

			textovulasi = IsID ? "Ovulasi hari ini" : "Ovulation is today";
		} else if (alasan_hari <= 0){
			textovulasi = IsID ? "Perkiraan haid sudah lewat" : "Estimated menstruation has passed";
		} else {
			textovulasi = IsID ? "Haid " + alasan_hari + " hari lagi" : "Menstruation is " + alasan_hari + " " + getDayUnit(alasan_hari) + " away";
		}

		//----------Perhitungan #4: Menampilkan tanggal hasil perhitungan dalam format yang mudah dibaca----------

		int hariIni = cal.get(Calendar.DAY_OF_MONTH);
		// Reads cal after the optional 14-day shift above.
		int tahunIni = cal.get(Calendar.YEAR);
		int hariDalamSeminggu = cal.get(Calendar.DAY_OF_WEEK);

		// Inisialisasi variabel untuk menyimpan nama hari
		String namaHari = null;

		// Menggunakan switch case untuk mengatur nilai namaHari
		switch (hariDalamSeminggu) {
			case Calendar.SUNDAY:
				namaHari = IsID ? "Minggu" : "Sunday";
				break;
			case Calendar.MONDAY:
				namaHari = IsID ? "Senin" : "Monday";
				break;
			case Calendar.TUESDAY:
				namaHari = IsID ? "Selasa" : "Tuesday";
				break;
			case Calendar.WEDNESDAY:
				namaHari = IsID ? "Rabu" : "Wednesday";
				break;
			case Calendar.THURSDAY:
				namaHari = IsID ? "Kamis" : "Thursday";
				break;
			case Calendar.FRIDAY:
				namaHari = IsID ? "Jumat" : "Friday";
				break;
			case Calendar.SATURDAY:
				namaHari = IsID ? "Sabtu" : "Saturday";
				break;
			default:
				// Tidak ada perubahan nilai namaHari jika bukan salah satu hari dalam seminggu
				break;
		}

        String namaBulan = null;
		// Menggunakan switch case untuk mengatur nilai namaBulan
		switch (cal.get(Calendar.MONTH)) {
			case Calendar.JANUARY:
				namaBulan = IsID ? "Januari" : "January";
				break;
			case Calendar.FEBRUARY:
				namaBulan = IsID ? "Februari" : "February";
				break;
			case Calendar.MARCH:
				namaBulan = IsID ? "Maret" : "March";
				break;
			case Calendar.APRIL:
				namaBulan = IsID ? "April" : "April";
				break;
			case Calendar.MAY:
				namaBulan = IsID ? "Mei" : "May";
				break;
			case Calendar.JUNE:
				namaBulan = IsID ? "Juni" : "June";
				break;
			case Calendar.JULY:
				namaBulan = IsID ? "Juli" : "July";
				break;
			case Calendar.AUGUST:
				namaBulan = IsID ? "Agustus" : "August";
				break;
			case Calendar.SEPTEMBER:
				namaBulan = IsID ? "September" : "September";
				break;
			case Calendar.OCTOBER:
				namaBulan = IsID ? "Oktober" : "October";
				break;
			case Calendar.NOVEMBER:
				namaBulan = IsID ? "Nopember" : "November";
				break;
			case Calendar.DECEMBER:
				namaBulan = IsID ? "Desember" : "December";
				break;
		}
		// Format tanggal dalam format "hari, dd nama bulan tahun"
    	String tanggalFormatted = namaHari + ", " + hariIni + " " + namaBulan + " " + tahunIni;
    	// Tampilkan tanggal dalam format yang diinginkan
		System.out.println("TTP: "+hariIni +"/"+namaBulan+"/"+tahunIni+"/"+namaHari);

		RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.simple_app_widget);

		views.setTextViewText(R.id.ket, textovulasi);
		views.setTextViewText(R.id.htp, tanggalFormatted);
		views.setTextViewText(R.id.hari, tulisandipakai);//tampilkan di widget

		Intent notifIntent = new Intent(context, MainActivity.class);
		int flags=PendingIntent.FLAG_UPDATE_CURRENT;

		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M)
		{
			flags|=PendingIntent.FLAG_IMMUTABLE;
		}

		// Tapping anywhere on the widget (R.id.semua) opens MainActivity.
		PendingIntent pintent= PendingIntent.getActivity(context, 0, notifIntent, flags);
		views.setOnClickPendingIntent(R.id.semua, pintent);

		String judulnotif = "Halo,";
		if (IsID){
			judulnotif = "Halo Bunda,";
		}
		// Ambil jam saat ini dalam format 24-jam
		Calendar calang = Calendar.getInstance();
		int jam = calang.get(Calendar.HOUR_OF_DAY);
		String keterangan = "tidak";
		String idnotif= "tidak";
		String messageToDisplay = "";
		// Notifications go out only from 06:00 onward. An earlier update skips them, and a later
		// update the same day can still send them.
		if (jam > 5) {	//notif harus muncul di atas jam 6
			//NOTIF Tergantung jauhnya hari dari masa subur

       // Menggunakan if-else untuk mengatur nilai messageToDisplay
       if (alasan_hari == 17) {
           messageToDisplay = IsID ? "Saat ini hari ke-1 masa subur" : "Today is the 1st day of the fertile period";
		   idnotif = "subur1";

       } else if (alasan_hari == 16) {
           messageToDisplay = IsID ? "Saat ini hari ke-2 masa subur" : "Today is the 2nd day of the fertile period";
		   idnotif = "subur2";

       } else if (alasan_hari == 15) {
           messageToDisplay = IsID ? "Saat ini hari ke-3 masa subur" : "Today is the 3rd day of the fertile period";
		   idnotif = "subur3";

       } else if (alasan_hari == 14) {
           messageToDisplay = IsID ? "Hari ini perkiraan ovulasi" : "Today is the estimated ovulation day";
		   idnotif = "subur4";

       } else if (alasan_hari == 13) {
           messageToDisplay = IsID ? "Saat ini hari ke-5 masa subur" : "Today is the 5th day of the fertile period";
		   idnotif = "subur5";

       } else if (alasan_hari == 12) {
           messageToDisplay = IsID ? "Saat ini hari ke-6 masa subur" : "Today is the 6th day of the fertile period";
		   idnotif = "subur6";

       } else if (alasan_hari == 3) {
           messageToDisplay = IsID ? "Perkiraan haid 3 hari lagi" : "Menstruation is estimated to be 3 days away";
		   idnotif = "minggu2";

       } else if (alasan_hari == 2) {
           messageToDisplay = IsID ? "Perkiraan haid 2 hari lagi" : "Menstruation is estimated to be 2 days away";
		   idnotif = "minggu3";

       } else if (alasan_hari == 1) {
           messageToDisplay = IsID ? "Apakah Bunda sudah haid?" : "Have you had your period?";
		   idnotif = "minggu4";

       } else if (alasan_hari == 0) {
           messageToDisplay = IsID ? "Hari ini tanggal perkiraan haid" : "Today is the estimated date for menstruation";
		   idnotif = "minggu5";

       } else if (alasan_hari == -3) {
           messageToDisplay = IsID ? "Apakah Bunda sudah haid?" : "Have you had your period?";
		   idnotif = "minggu6";

       } else if (alasan_hari == -7) {
           messageToDisplay = IsID ? "Haid sudah terlambat 7 hari" : "Period is 7 days late.";
		   idnotif = "minggu7";
       }

			SharedPreferences.Editor editor = sharedPreferences.edit();
			// IDHAMIL holds the id of the last notice shown. The same notice is not sent twice in
			// a row, however often the widget updates that day.
			String ceknotif = sharedPreferences.getString("IDHAMIL", "");

				if (!(idnotif.equals("tidak")) && !idnotif.equals(ceknotif)) {
					keterangan = messageToDisplay;
					showNotification(context, judulnotif, keterangan);
					//simpan sudah notif
					editor.putString("IDHAMIL", idnotif);
					editor.apply();
				}
		}

		appWidgetManager.updateAppWidget(appWidgetId, views);
	}

	public void showNotification(Context context, String title, String message){
		Intent intent = new Intent(context, MainActivity.class);
		TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
		stackBuilder.addParentStack(MainActivity.class);
		stackBuilder.addNextIntent(intent);
		int flags_for_pending_intents = PendingIntent.FLAG_UPDATE_CURRENT;

		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
			flags_for_pending_intents = flags_for_pending_intents | PendingIntent.FLAG_IMMUTABLE;
			}


		// Request code 0 with FLAG_UPDATE_CURRENT: every notification shares one PendingIntent.
		PendingIntent pendingIntent = stackBuilder.getPendingIntent(0, flags_for_pending_intents);

		Notification.Builder builder = new Notification.Builder(context)
				.setContentTitle(title)//judul
				.setContentText(message)//keterangan tergantung masa subur
				.setSmallIcon(R.drawable.notifikasi)
				.setAutoCancel(true)
				.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
				.setShowWhen(true)//waktu tampil
				.setContentIntent(pendingIntent);

		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

		// Jika perangkat menjalankan Android Oreo (API level 26) atau lebih tinggi,
		// Anda perlu membuat NotificationChannel terlebih dahulu.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
			String channelId = "masasubur"; // ID channel Anda
			// Creating a channel whose id already exists does nothing, so running this on each
			// call is harmless.
			NotificationChannel channel = new NotificationChannel(channelId, "notif", NotificationManager.IMPORTANCE_HIGH);
			builder.setChannelId(channelId);
			manager.createNotificationChannel(channel);
		}

		Notification notification = builder.build();
		// Fixed id 0: each new notification replaces the previous one.
		manager.notify(0, notification);
	}


	@Override
    public void onReceive(Context context, Intent intent) {
        // When the Android OS broadcasts an event (e.g. the display text is updated)
        // to application components, it will execute the onReceive event for this class
        System.out.println("welcome onreceive 1");
        AppWidgetManager mgr = AppWidgetManager.getInstance(context);
        // Intents from MainActivity carry no widget action, which super.onReceive ignores. This
        // direct refresh is what makes the alarm and pin callback update the widget.
        ComponentName cn = new ComponentName(context.getPackageName(), this.getClass().getName());
        // Update all the widget instances of this type
        this.onUpdate(context, mgr, mgr.getAppWidgetIds(cn));
        // Let Android OS handle all the listener stuff by delegating the call to the super
        super.onReceive(context, intent);
        System.out.println("welcome onreceive 2");
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // iterate through the widget instances and update them
        for (int appWidgetId : appWidgetIds) {
			updateWidget(context, appWidgetManager, appWidgetId);
        }
    }
}
