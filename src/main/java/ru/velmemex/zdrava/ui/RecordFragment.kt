/*
 * Shows a map screen for recording a workout track: it drives a location service with start, pause
 * and stop intents and draws the positions the service broadcasts. A tap on the start button
 * checks LocationService's running flag to decide between startRecord and pauseRecord. startRecord
 * calls initService, which asks for permissions when neither location permission is granted. While
 * the fragment is resumed, a receiver reads each "locationUpdated" broadcast, updates the speed
 * and distance texts and extends an orange polyline. The chosen activity type is stored in
 * AppPreferences by its label and shown as the button icon.
 */
package ru.velmemex.zdrava.ui

import android.Manifest
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.google.android.material.button.MaterialButton
import org.osmdroid.tileprovider.tilesource.TileSourceFactory
import org.osmdroid.util.GeoPoint
import org.osmdroid.views.MapView
import org.osmdroid.views.overlay.Polyline
import ru.velmemex.zdrava.LocationService
import ru.velmemex.zdrava.R
import ru.velmemex.zdrava.data.AppPreferences
import ru.velmemex.zdrava.tools.CommonHelpers

class RecordFragment : Fragment() {
    /**
     * Request code for both permission requests; onRequestPermissionsResult reacts only to results
     * that carry it.
     */
    private val REQUEST_LOCATION_PERMISSION = 1

    private lateinit var activityTypeButton: MaterialButton
    private lateinit var startButton: MaterialButton
    private lateinit var stopButton: MaterialButton
    private lateinit var speedTextView: TextView
    private lateinit var distanceTextView: TextView
    private lateinit var mapView: MapView

    /**
     * Last nonzero distance received. Broadcasts with distance 0 keep showing this value, and only
     * stopRecord resets it.
     */
    private var lastDistance = 0f
    private lateinit var appPreferences: AppPreferences
    /**
     * Assigned in onViewCreated, so the registration in onResume depends on onViewCreated having
     * run first.
     */
    private lateinit var locationReceiver: BroadcastReceiver


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.fragment_record, container, false)

        appPreferences = AppPreferences(requireContext())

        activityTypeButton = view.findViewById(R.id.buttonActivityType)
        activityTypeButton.setOnClickListener {
            showActivityTypeDialog()
        }

        startButton = view.findViewById(R.id.start_button)
        startButton.setOnClickListener {
            // Whenever the flag is false the tap goes through startRecord, which also serves as
            // resume. While the flag is true, the tap pauses.
            if (LocationService.isLocationUpdatesRunning == false) {
                startRecord()
            } else {
                pauseRecord()
            }
        }
        stopButton = view.findViewById(R.id.stop_button)
        stopButton.setOnClickListener {
            stopRecord()
        }

        mapView = view.findViewById(R.id.mapView)
        mapView.setTileSource(TileSourceFactory.MAPNIK)

        // Включение управления жестами (масштабирование, перемещение)
        mapView.setMultiTouchControls(true)

        // Установка центра карты на текущее местоположение
        val locationPermission = Manifest.permission.ACCESS_FINE_LOCATION
        // Only the fine permission is checked here. The request below goes through the activity,
        // so its result reaches the activity's callback, not this fragment's
        // onRequestPermissionsResult, which initService's request does reach.
        val hasPermission = ContextCompat.checkSelfPermission(requireContext(), locationPermission) == PackageManager.PERMISSION_GRANTED
        if (hasPermission) {
            // Доступ к геолокации разрешен
            val locationManager = activity?.getSystemService(Context.LOCATION_SERVICE) as? android.location.LocationManager
            // Only the network provider's cached fix is used, and only for the first centre. When
            // it is null the map keeps its default centre. The zoom is set later, in
            // onViewCreated.
            val lastLocation = locationManager?.getLastKnownLocation(android.location.LocationManager.NETWORK_PROVIDER)
            if (lastLocation != null) {
                val startPoint = GeoPoint(lastLocation.latitude, lastLocation.longitude)
                mapView.controller.setCenter(startPoint)
            }
        } else {
            // Запросить разрешение на доступ к геолокации
            ActivityCompat.requestPermissions(requireActivity(), arrayOf(locationPermission), REQUEST_LOCATION_PERMISSION)
        }
        speedTextView = view.findViewById(R.id.speedTextView)
        distanceTextView = view.findViewById(R.id.distanceTextView)

        return view
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Resolves the saved label to a (label, icon) pair; a label matching no type gives the
        // first pair.
        val activityType = loadSelectedActivityTypeFromPreferences()
        activityTypeButton.setIconResource(activityType.second)

        val mapController = mapView.controller
        mapController.setZoom(17.0)

        // Every extra falls back to zero when the intent or the extra is missing. A missing
        // coordinate therefore reads as 0.0 and skips the map update below.
        locationReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) {
                val latitude = intent?.getDoubleExtra("latitude", 0.0) ?: 0.0
                val longitude = intent?.getDoubleExtra("longitude", 0.0) ?: 0.0
                val altitude = intent?.getStringExtra("altitude") ?: 0
                val speed = intent?.getFloatExtra("speed", 0f) ?: 0f
                val distance = intent?.getFloatExtra("distance", 0f) ?: 0f
                // A zero distance, whether sent or missing, keeps the last figure. For example, if
                // lastDistance is 350f and the next broadcast has no distance, the text is still
                // built from 350f.
                if (distance != 0f) {
                    lastDistance = distance
                }

                // отобразим скорость
                speedTextView.text = "Скорость\n$speed км/ч"
                // а сейчас - дистанцию
                distanceTextView.text = "Расстояние\n${CommonHelpers.roundedDistance(lastDistance, true)}"
                // A point is drawn only when both coordinates are nonzero, so a fix exactly on the
                // equator or the prime meridian is skipped as well.
                if (latitude != 0.0 && longitude != 0.0) {
                    val geoPoint = GeoPoint(latitude, longitude)
                    // The track is looked up as the first overlay. It is created on the first
                    // drawn point and reused after that. Nothing in this class removes it, so
                    // points from later recordings join the same line.
                    var polyline = mapView.overlays.firstOrNull() as? Polyline

                    if (polyline == null) {
                        // Если Polyline не существует, создаем его
                        polyline = Polyline()
                        polyline.color = Color.argb(255, 255, 100, 0)
                        polyline.width = 12f
                        mapView.overlays.add(polyline)
                    }

                    // Добавляем новую точку к существующей линии
                    polyline.addPoint(geoPoint)

                    // Перемещение центра карты к новой точке локации с анимацией
                    mapController.animateTo(geoPoint)
                }
            }
        }
    }


    override fun onResume() {
        super.onResume()

        mapView.onResume()

        // The action string has to match the one the service broadcasts with.
        // RECEIVER_NOT_EXPORTED lets only broadcasts from this app reach the receiver.
        val filter = IntentFilter("locationUpdated")
        context?.let {
            ContextCompat.registerReceiver(it, locationReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED)
        }
    }

    override fun onPause() {
        super.onPause()

        mapView.onPause()

        // Pairs with the registration in onResume. Broadcasts sent while the fragment is paused
        // are not received, so those points are never drawn. The distance text catches up on the
        // next broadcast that carries a distance.
        context?.unregisterReceiver(locationReceiver)
    }

    /**
     * Starts the service only when the first result is granted and both fine and coarse are
     * granted when checked. On a denial nothing happens, and the button state that startRecord
     * already set stays as it is.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        if (requestCode == REQUEST_LOCATION_PERMISSION) {
            if ((grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) &&
                (ActivityCompat.checkSelfPermission(requireContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) &&
                (ActivityCompat.checkSelfPermission(requireContext(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)) {
                // Разрешение на доступ к геолокации получено
                initService()
            }
        }
    }

    private fun showActivityTypeDialog() {
        val activityTypes = getActivityTypes()
        val selectedActivityType = loadSelectedActivityTypeFromPreferences()

        val builder = AlertDialog.Builder(requireContext())

        builder.setTitle(getString(R.string.workout_type_choose_title))

        // The checked row is the index of the saved pair. Pairs compare by label and icon, and the
        // loader returns a pair from an equal list, so the index is never -1.
        builder.setSingleChoiceItems(
            getActivityTypeLabels(activityTypes),
            activityTypes.indexOf(selectedActivityType)
        ) { dialog, which ->
            val selectedType = activityTypes[which]

            // Сохранить выбранный тип в настройках
            saveSelectedActivityTypeToPreferences(selectedType)

            // Закрыть диалоговое окно
            dialog.dismiss()

            // Обновить иконку кнопки согласно выбранному типу активности
            activityTypeButton.setIconResource(selectedType.second)
        }

        val dialog = builder.create()
        dialog.show()
    }

    // Функция для получения меток типов активности из списка
    private fun getActivityTypeLabels(activityTypes: List<Pair<String, Int>>): Array<String> {
        // Keeps the list order, so the index the dialog reports maps back to the same pair.
        return activityTypes.map { it.first }.toTypedArray()
    }

    // Функция для получения доступных типов активности
    private fun getActivityTypes(): List<Pair<String, Int>> {
        // Order matters: index 0 is the fallback type and dialog indices follow this order. Labels
        // come from localized strings, so a label saved under another language matches nothing and
        // falls back to index 0.
        return listOf(
            Pair(getString(R.string.workout_type_bike), R.drawable.activity_ride),
            Pair(getString(R.string.workout_type_run), R.drawable.activity_run),
            Pair(getString(R.string.workout_type_walk), R.drawable.activity_walk),
        )
    }

    private fun saveSelectedActivityTypeToPreferences(activityType: Pair<String, Int>) {
        val appPreferences = AppPreferences(requireContext())
        // Only the label is stored; the icon is recovered by looking the label up again in
        // getActivityTypes.
        appPreferences.saveValue(appPreferences.ACTIVITY_TYPE_KEY, activityType.first)
    }

    private fun loadSelectedActivityTypeFromPreferences(): Pair<String, Int> {
        val appPreferences = AppPreferences(requireContext())
        val savedActivityType = appPreferences.getValue(appPreferences.ACTIVITY_TYPE_KEY, appPreferences.DEFAULT_ACTIVITY_TYPE)
        val activityTypes = getActivityTypes()

        // If no entry carries the returned label, the first entry is used.
        return activityTypes.find { it.first == savedActivityType } ?: activityTypes[0]
    }

    private fun startRecord() {
        // initService may only request permissions, yet the UI below switches to recording and the
        // start intent further down is sent in either case. That intent uses startService, while
        // initService uses startForegroundService from API 26.
        initService()
        // Locks the type while recording. stopRecord unlocks it, and onSaveInstanceState carries
        // the flag across recreation.
        activityTypeButton.isEnabled = false
        speedTextView.text = getString(R.string.record_location_waiting_for_gps)
        distanceTextView.text = ""
        startButton.icon = ContextCompat.getDrawable(requireContext(), R.drawable.record_pause)
        startButton.setText(R.string.record_button_record_pause_title)

        startButton.setBackgroundColor(ContextCompat.getColor(requireContext(), android.R.color.holo_orange_dark))
        stopButton.visibility = View.VISIBLE
        val filter = IntentFilter("locationUpdated")
        context?.let {
            // Already registered in onResume: dropped first, so that each update is handled once.
            it.unregisterReceiver(locationReceiver)
            ContextCompat.registerReceiver(it, locationReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED)
        }
        val serviceIntent = Intent(context, LocationService::class.java)
        serviceIntent.action = LocationService.ACTION_START_LOCATION_UPDATES
        context?.startService(serviceIntent)
    }

    private fun pauseRecord() {
        startButton.icon = ContextCompat.getDrawable(requireContext(), R.drawable.record_start)
        startButton.setText(R.string.record_button_record_resume_title)

        startButton.setBackgroundColor(ContextCompat.getColor(requireContext(), android.R.color.holo_green_light))
        speedTextView.text = getString(R.string.record_location_paused)
        // The pause action is sent only while the service reports running; the button and text
        // change in any case.
        if (LocationService.isLocationUpdatesRunning) {
            val serviceIntent = Intent(context, LocationService::class.java)
            serviceIntent.action = LocationService.ACTION_PAUSE_LOCATION_UPDATES
            context?.startService(serviceIntent)
        }
    }

    private fun stopRecord() {
        // The next recording starts its distance from zero.
        lastDistance = 0f
        activityTypeButton.isEnabled = true
        startButton.icon = ContextCompat.getDrawable(requireContext(), R.drawable.record_start)
        startButton.setText(R.string.record_button_record_start_title)

        startButton.setBackgroundColor(ContextCompat.getColor(requireContext(), android.R.color.holo_green_light))
        stopButton.visibility = View.GONE
        speedTextView.text = getString(R.string.record_location_stopped)
        // Sending stop when either flag is set also ends a paused recording.
        if (LocationService.isLocationUpdatesRunning || LocationService.isLocationUpdatesPaused) {
            val serviceIntent = Intent(context, LocationService::class.java)
            serviceIntent.action = LocationService.ACTION_STOP_LOCATION_UPDATES
            context?.startService(serviceIntent)
        }
    }

    private fun initService() {
        // Permissions are requested only when neither is granted, so coarse access alone is enough
        // to start the service.
        if (ActivityCompat.checkSelfPermission(
                requireContext(),
                Manifest.permission.ACCESS_FINE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED &&
            ActivityCompat.checkSelfPermission(
                requireContext(),
                Manifest.permission.ACCESS_COARSE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            requestPermissions(
                arrayOf(
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION
                ),
                REQUEST_LOCATION_PERMISSION
            )
        } else {
            val serviceIntent = Intent(context, LocationService::class.java)
            serviceIntent.action = LocationService.ACTION_START_LOCATION_UPDATES
            // From API 26 the service is started as a foreground service, and the platform then
            // expects it to call startForeground soon after starting.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                context?.startForegroundService(serviceIntent)
            } else {
                context?.startService(serviceIntent)
            }
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // The view references are looked up again from the current view before they are read. A
        // fragment on the back stack has no view; its last view's button is read then.
        view?.let {
            activityTypeButton = it.findViewById(R.id.buttonActivityType)
            startButton = it.findViewById(R.id.start_button)
        }

        // Сохранение состояния кнопки
        outState.putBoolean("isButtonActivityTypeEnabled", activityTypeButton.isEnabled)
    }

    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)
        savedInstanceState?.let {
            // onViewStateRestored runs after onViewCreated, so requireView returns the new view
            // and the field is pointed at its button before being set.
            activityTypeButton = requireView().findViewById(R.id.buttonActivityType)

            // Восстановление состояния кнопки
            val isButtonEnabled = it.getBoolean("isButtonActivityTypeEnabled", true)
            activityTypeButton.isEnabled = isButtonEnabled
        }
    }

}
